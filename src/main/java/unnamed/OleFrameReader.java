/*
 * Plugs the OLE frame into the shared binary-data body reading. It supplies only the object
 * factory and the names and type code 43 it is registered under.
 */
package unnamed;

import de.torrino.ac.database.OleFrame;
import de.torrino.ac.io.dwg.DwgReader;

class OleFrameReader extends AbstractBinaryDataReader<OleFrame> {
    @Override
    public OleFrame createObject(DwgReader reader) {
        return reader.createOleFrame();
    }

    @Override
    public String getDxfName() {
        return "OLEFRAME";
    }

    @Override
    public Integer getTypeCode() {
        return 43;
    }

    @Override
    public String getClassName() {
        return "AcDbOleFrame";
    }
}
