/*
 * Reader for the UCS table as a whole. createTable returns the drawing's existing UCS table
 * instead of building one, under the name TABLE UCS with type code 62.
 */
package unnamed;

import de.torrino.cad.Drawing;

/**
 * Reader for the {@code UCS} symbol table.
 */
class UcsTableEntries extends SymbolTableReaderBase<de.torrino.ac.database.UcsRecord, de.torrino.ac.database.SymbolTables.Table<de.torrino.ac.database.UcsRecord>> {
    @Override
    public String getDxfName() {
        return "TABLE UCS";
    }

    @Override
    protected de.torrino.ac.database.SymbolTables.Table<de.torrino.ac.database.UcsRecord> createTable(Drawing drawing) {
        return drawing.getTables().getUcsTable();
    }
    
    @Override
    public Integer getTypeCode() {
        return 62;
    }
}
