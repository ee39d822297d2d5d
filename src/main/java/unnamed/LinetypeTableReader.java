/*
 * Reads the linetype symbol table, type code 0x38, by handing the generic symbol table base the
 * document's linetypes table. Its records are typed as TextStyle, as that table declares.
 */
package unnamed;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.SymbolTables;
import de.torrino.ac.database.TextStyle;

@SuppressWarnings({"WeakerAccess", "Duplicates"})
class LinetypeTableReader extends SymbolTableReaderBase<TextStyle, SymbolTables.Table<TextStyle>> {
    @Override
    public String getDxfName() {
        return "TABLE LTYPE";
    }

    @Override
    public Integer getTypeCode() {
        return 0x38;
    }

    @Override
    public String getClassName() {
        return "AcDbSymbolTable";
    }

    @Override
    protected SymbolTables.Table<TextStyle> createTable(Drawing c) {
        return c.getTables().ltypesTable();
    }
}
