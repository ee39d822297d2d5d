/*
 * Reads a lightweight polyline with type code 0x4d. It wraps the DWG reader in a PositionedReader
 * tied to this object's handle and passes that reader, with the polyline, to
 * DwgBitReader.readSplineData, which decodes all the fields.
 */
package unnamed;

import de.torrino.ac.database.LwPolyline;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.PositionedReader;

@SuppressWarnings("WeakerAccess")
class LightweightPolylineReader extends EntityReaderBase<LwPolyline> {

    @Override
    public LwPolyline createObject(DwgReader reader) {
        return new LwPolyline(reader.getDocument());
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, LwPolyline obj) {
        PositionedReader posReader = new PositionedReader(reader, obj.getHandle().getValue());
        DwgBitReader.readSplineData(posReader, obj);
    }

    @Override
    public String getDxfName() {
        return "LWPOLYLINE";
    }

    @Override
    public Integer getTypeCode() {
        return 0x4d;
    }

    @Override
    public String getClassName() {
        return "AcDbPolyline";
    }
}
