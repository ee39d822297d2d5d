package unnamed;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.SymbolTables;

/**
 * Layer table; entries go into the drawing's existing layers table rather than a new one.
 */
class LayerTableCodec extends SymbolTableReaderBase<DbRecord, SymbolTables.Table<DbRecord>> {
    @Override
    public String getDxfName() {
        return "TABLE LAYER";
    }

    @Override
    public Integer getTypeCode() {
        return 50;
    }

    @Override
    protected SymbolTables.Table<DbRecord> createTable(Drawing drawing) {
        return drawing.getTables().layersTable();
    }
}
