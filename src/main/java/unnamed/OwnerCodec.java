/*
 * Reads a point vertex body: a vertex type byte, applied to the vertex through the reader,
 * followed by its 3D position.
 */
package unnamed;

import de.torrino.ac.database.PointVertex;
import de.torrino.ac.database.PolylineVertex.VertexType;
import de.torrino.ac.io.dwg.DwgReader;

abstract class OwnerCodec<T extends PointVertex<T>> extends EntityReaderBase<T> {
    @Override
    public void readBody(DwgReader reader, ReadContext context, T vertex) {
        reader.applyVertexType(vertex, VertexType.fromBits(reader.readRawChar()));
        ((PointVertex) vertex).setPosition(reader.readPoint3D());
    }
}
