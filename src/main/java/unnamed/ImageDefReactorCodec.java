/*
 * Reads an image definition reactor as a plain Table that holds only a class version.
 * AbstractImageCodec accepts a resolved Table as an image's reactor, so this is the type that
 * reference looks for.
 */
package unnamed;

import de.torrino.ac.database.Table;
import de.torrino.ac.io.dwg.DwgReader;

class ImageDefReactorCodec extends DxfObjectReaderBase<Table> {

    @Override
    protected Table createObject(DwgReader reader) {
        return new Table(reader.getDocument());
    }

    @Override
    protected void readFields(DwgReader reader, ReadContext readContext, Table object) {
        object.setClassVersion(reader.readInt());
    }

    @Override
    public String getDxfName() {
        return "IMAGEDEF_REACTOR";
    }

    @Override
    public String getClassName() {
        return "AcDbRasterImageDefReactor";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }
}
