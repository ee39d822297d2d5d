package unnamed;

import de.torrino.cad.Drawing;

/** Reader for the {@code VPORT} symbol table. */
class ViewportTableEntries extends SymbolTableReaderBase<de.torrino.ac.database.Viewport, de.torrino.ac.database.SymbolTable.Entries<de.torrino.ac.database.Viewport>> {
    @Override
    protected de.torrino.ac.database.SymbolTable.Entries<de.torrino.ac.database.Viewport> createTable(Drawing drawing) {
        return drawing.getTables().getViewportTable();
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
