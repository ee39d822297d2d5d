package unnamed;

import de.torrino.ac.database.PolyFaceMesh;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Polyface mesh vertex; the body reading comes from OwnerCodec, with type code 13.
 */
class PolyFaceMeshVertexReader extends OwnerCodec<PolyFaceMesh.PolyFaceVertex> {
    @Override
    public PolyFaceMesh.PolyFaceVertex createObject(DwgReader reader) {
        return reader.createPolyFaceVertex();
    }

    @Override
    public String getClassName() {
        return "AcDbPolyFaceMeshVertex";
    }

    @Override
    public Integer getTypeCode() {
        return 13;
    }

    @Override
    public String getDxfName() {
        return "VERTEX";
    }
}
