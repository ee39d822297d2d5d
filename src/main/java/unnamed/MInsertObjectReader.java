/*
 * Reads a block reference that also carries a grid of columns and rows with their spacing, reusing
 * the base reader for the shared reference fields.
 */
package unnamed;

import de.torrino.ac.database.BlockInsert;
import de.torrino.ac.io.dwg.DwgReader;

class MInsertObjectReader extends BlockRefReaderBase<BlockInsert> {

    @Override
    public BlockInsert createObject(DwgReader reader) {
        return new BlockInsert(reader.getDocument());
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, BlockInsert insert) {
        // Base fields come first, and the grid counts and spacings follow in exactly this order.
        super.readBody(reader, context, insert);
        insert.setCols(NumberUtil.toInt(reader.readRawShort()));
        insert.setRows(NumberUtil.toInt(reader.readRawShort()));
        insert.setColSpacing(reader.readDouble());
        insert.setRowSpacing(reader.readDouble());
    }

    @Override
    public String getDxfName() {
        return "INSERT";
    }

    @Override
    public String getClassName() {
        return "AcDbMInsert";
    }

    @Override
    public Integer getTypeCode() {
        return 0x08;
    }
}
