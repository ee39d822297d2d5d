/*
 * Creates placeholder objects, registered under type code 80, that carry no fields of their own.
 * readFields consumes no bits from the stream.
 */
package unnamed;

import de.torrino.ac.database.PlaceHolder;
import de.torrino.ac.io.dwg.DwgReader;

class PlaceHolderReader extends DxfObjectReaderBase<PlaceHolder> {
    @Override
    protected PlaceHolder createObject(DwgReader reader) {
        return new PlaceHolder(reader.getDrawing());
    }

    @Override
    protected void readFields(DwgReader reader, ReadContext context, PlaceHolder entity) {
        // Noop
    }

    @Override
    public String getDxfName() {
        return "ACDBPLACEHOLDER";
    }

    @Override
    public Integer getTypeCode() {
        return 80;
    }

    @Override
    public String getClassName() {
        return "AcDbPlaceHolder";
    }
}
