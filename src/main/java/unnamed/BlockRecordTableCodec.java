/*
 * Reads the BLOCK_RECORD symbol table: the base reader handles the entries, while this codec
 * supplies the DXF name, type code 0x30 and the document's existing block record table as the
 * target.
 */
package unnamed;

import de.torrino.cad.Drawing;
import de.torrino.ac.db.BlockTableRecord;
import de.torrino.ac.database.SymbolTables;

/**
 * Class to read the BlockRecordTable with all included BlockRecords
 */
class BlockRecordTableCodec extends SymbolTableReaderBase<BlockTableRecord, SymbolTables.Table<BlockTableRecord>> {

    @Override
    public String getDxfName() {
        return "TABLE BLOCK_RECORD";
    }

    @Override
    protected SymbolTables.Table<BlockTableRecord> createTable(Drawing doc) {
        return doc.getTables().blockRecordsTable();
    }

    @Override
    public Integer getTypeCode() {
        return 0x30;
    }
}
