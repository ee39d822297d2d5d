/*
 * Reads a polyface mesh face record, which is stored as a VERTEX with type code 14. Its body is
 * just four shorts, passed in stream order to the record as its indices.
 */
package unnamed;

import de.torrino.ac.database.PolyFaceMesh;
import de.torrino.ac.io.dwg.DwgReader;

class FaceRecordVertexReader extends EntityReaderBase<PolyFaceMesh.FaceRecord> {
    @Override
    public PolyFaceMesh.FaceRecord createObject(DwgReader reader) {
        return reader.createFaceRecord();
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, PolyFaceMesh.FaceRecord record) {
        record.setIndices(reader.readShort(), reader.readShort(), reader.readShort(), reader.readShort());
    }

    @Override
    public String getDxfName() {
        return "VERTEX";
    }

    @Override
    public Integer getTypeCode() {
        return 14;
    }

    @Override
    public String getClassName() {
        return "AcDbFaceRecord";
    }
}
