/*
 * Reads a 2D polyline vertex: its type flags, its position flattened to 2D, its widths and bulge,
 * an id present only in R2007+ streams, and its tangent direction.
 */
package unnamed;

import de.torrino.ac.database.Polyline2d;
import de.torrino.ac.database.PolylineVertex;
import de.torrino.ac.io.dwg.DwgReader;

class Vertex2dReader extends EntityReaderBase<Polyline2d.Vertex2d> {
    @Override
    public Polyline2d.Vertex2d createObject(DwgReader reader) {
        return reader.createVertex2d();
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, Polyline2d.Vertex2d vertex) {
        reader.applyVertexType(vertex, PolylineVertex.VertexType.fromBits(reader.readFlags()));
        vertex.setPosition(reader.readPoint().toPoint2());

        // One stored value can stand for both widths. For example, -2.5 sets both widths to 2.5
        // and no second double is read, while 1.0 becomes the start width and the next double
        // becomes the end width. Zero also takes the second branch.
        double endWidth = reader.readDouble();
        // a negative value stands for equal start and end widths
        if (endWidth < 0) {
            vertex.setWidth(-endWidth);
        } else {
            vertex.setStartWidth(endWidth);
            vertex.setEndWidth(reader.readDouble());
        }
        vertex.setBulge(reader.readDouble());
        if (reader.isR2007Plus()) {
            vertex.setVertexId(reader.readInt());
        }
        vertex.setTangentDir(Angle.of(reader.readDouble()));
    }

    @Override
    public String getDxfName() {
        return "VERTEX";
    }

    @Override
    public Integer getTypeCode() {
        return 10;
    }

    @Override
    public String getClassName() {
        return "AcDbVertex";
    }
}
