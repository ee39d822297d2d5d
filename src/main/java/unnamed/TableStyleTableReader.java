/*
 * Reads a symbol table under type code 52, named TABLE STYLE. createTable returns the drawing's
 * existing text style table, so its records are text style records.
 */
package unnamed;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.SymbolTables;
import de.torrino.ac.database.TextStyleRecord;

class TableStyleTableReader extends SymbolTableReaderBase<TextStyleRecord, SymbolTables.Table<TextStyleRecord>> {
    @Override
    public String getDxfName() {
        return "TABLE STYLE";
    }

    @Override
    protected SymbolTables.Table<TextStyleRecord> createTable(Drawing drawing) {
        return drawing.getTables().getTextStyles();
    }

    @Override
    public Integer getTypeCode() {
        return 52;
    }
}
