package unnamed;

import de.torrino.ac.database.Polyline3D;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * 3D polyline vertex; the body reading comes from OwnerCodec, with type code 11.
 */
class Polyline3dVertexReader extends OwnerCodec<Polyline3D.Vertex3D> {
    @Override
    public Polyline3D.Vertex3D createObject(DwgReader reader) {
        return reader.createVertex3d();
    }

    @Override
    public String getDxfName() {
        return "VERTEX";
    }

    @Override
    public Integer getTypeCode() {
        return 11;
    }

    @Override
    public String getClassName() {
        return "AcDb3dPolylineVertex";
    }
}
