package unnamed;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.BlockRecord;
import de.torrino.ac.database.Tables;

/**
 * Class to read the BlockRecordTable with all included BlockRecords
 */
class BlockRecordTableCodec extends SymbolTableReaderBase<BlockRecord, Tables.Table<BlockRecord>> {

    @Override
    public String getTypeName() {
        return "TABLE BLOCK_RECORD";
    }

    @Override
    protected Tables.Table<BlockRecord> createTable(Drawing doc) {
        return doc.getTables().blockRecordsTable();
    }

    @Override
    public Integer getTypeCode() {
        return 0x30;
    }
}
