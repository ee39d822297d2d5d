/*
 * Supplies a BlockInsert together with the INSERT names and type code to BlockRefReaderBase, which
 * reads the whole body; this codec adds no fields of its own.
 */
package unnamed;

import de.torrino.ac.database.BlockInsert;
import de.torrino.ac.io.dwg.DwgReader;

class InsertCodec extends BlockRefReaderBase<BlockInsert> {

    @Override
    public BlockInsert createObject(DwgReader reader) {
        return new BlockInsert(reader.getDocument());
    }

    @Override
    public String getDxfName() {
        return "INSERT";
    }

    @Override
    public String getClassName() {
        return "AcDbBlockReference";
    }

    @Override
    public Integer getTypeCode() {
        return 7;
    }
}
