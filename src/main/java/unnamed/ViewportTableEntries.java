/*
 * Reader for the VPORT table as a whole. createTable returns the drawing's existing viewport table
 * through vportsTable, and the reader is named TABLE VPORT with type code 64.
 */
package unnamed;

import de.torrino.cad.Drawing;

/** Reader for the {@code VPORT} symbol table. */
class ViewportTableEntries extends SymbolTableReaderBase<de.torrino.ac.database.ViewportEntity, de.torrino.ac.database.SymbolTables.Table<de.torrino.ac.database.ViewportEntity>> {
    @Override
    protected de.torrino.ac.database.SymbolTables.Table<de.torrino.ac.database.ViewportEntity> createTable(Drawing drawing) {
        return drawing.getTables().vportsTable();
    }

    @Override
    public String getDxfName() {
        return "TABLE VPORT";
    }
    
    @Override
    public Integer getTypeCode() {
        return 64;
    }
}
