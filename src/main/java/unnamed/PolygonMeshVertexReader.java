/*
 * Ties the polygon mesh vertex to its names: VERTEX, which other vertex kinds share, and
 * AcDbPolygonMeshVertex. New vertices come from the reader's factory rather than a constructor.
 */
package unnamed;

import de.torrino.ac.database.PolygonMesh;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Polygon mesh vertex; the body reading comes from OwnerCodec, with type code 12.
 */
class PolygonMeshVertexReader extends OwnerCodec<PolygonMesh.PolygonMeshVertex> {
    @Override
    public PolygonMesh.PolygonMeshVertex createObject(DwgReader reader) {
        return reader.createPolygonMeshVertex();
    }

    @Override
    public String getDxfName() {
        return "VERTEX";
    }

    @Override
    public Integer getTypeCode() {
        return 12;
    }

    @Override
    public String getClassName() {
        return "AcDbPolygonMeshVertex";
    }
}
