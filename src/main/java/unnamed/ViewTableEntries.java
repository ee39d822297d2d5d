/*
 * Reader for the VIEW table as a whole. createTable returns the drawing's existing view table
 * instead of a new one, and the reader is named TABLE VIEW with type code 60.
 */
package unnamed;

import de.torrino.cad.Drawing;

/*
 * Reader for the {@code VIEW} symbol table.
 */
class ViewTableEntries extends SymbolTableReaderBase<de.torrino.ac.database.ViewRecord, de.torrino.ac.database.SymbolTables.Table<de.torrino.ac.database.ViewRecord>> {
    @Override
    protected de.torrino.ac.database.SymbolTables.Table<de.torrino.ac.database.ViewRecord> createTable(Drawing drawing) {
        return drawing.getTables().getViewTable();
    }
    
    @Override
    public Integer getTypeCode() {
        return 60;
    }

    @Override
    public String getDxfName() {
        return "TABLE VIEW";
    }
}
