package unnamed;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.DictionaryEntry;
import de.torrino.ac.database.SymbolTables;

/**
 * Reader for the {@code APPID} symbol table (DWG type 66), the table of registered applications.
 */
class AppIdTableReader extends SymbolTableReaderBase<DictionaryEntry, SymbolTables.Table<DictionaryEntry>> {
    @Override
    public String getDxfName() {
        // The table name differs from its records' name "APPID", so the two readers do not share a
        // name.
        return "TABLE APPID";
    }

    @Override
    protected SymbolTables.Table<DictionaryEntry> createTable(Drawing drawing) {
        // A seed of 0 gives the table its default handle.
        return drawing.getTables().appIdTable(0L);
    }

    @Override
    public Integer getTypeCode() {
        // The table has type 66; its records have type 67.
        return 66;
    }
}
