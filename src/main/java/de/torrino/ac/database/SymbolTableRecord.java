/*
 * Represents a symbol table record that this code knows only by its name and by the subclass
 * marker read from the file. readString stores the first code 100 value that is exactly
 * "AcDbSymbolTableRecord" and passes every group on to the base class. getClassName returns that
 * stored value. To check a name clash, the code searches the drawing's extra tables for one whose
 * table name equals this record's name, ignoring case, and then looks the new name up in that
 * table's entries. To copy a record, createEmpty builds a fresh record with the same name and
 * copyFrom fills in the rest.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import unnamed.ParseContext;

public class SymbolTableRecord extends XDataTableRecord {

    /**
     * Returned by getName and getDebugName, and used by isClashingWith to choose which extra table
     * to search.
     */
    private String name2;
    /**
     * Stays null until readString sees the matching code 100 value, so getClassName can return
     * null.
     */
    private String subclassName;

    /**
     * Creates an instance of this class.
     *
     * @param name the name
     * @param c the drawing
     */
    public SymbolTableRecord(String name, Drawing c) {
        super(c);
        this.name2 = name;
    }

    @Override
    protected void copyFrom(CopyTarget _other, DatabaseSession _context) {
        super.copyFrom(_other, _context);
        SymbolTableRecord other = (SymbolTableRecord)_other;
        name2 = other.name2;
        subclassName = other.subclassName;
    }

    public SymbolTableRecord cloneForOwner(Drawing c) {
        return null;
    }

    protected SymbolTableRecord cloneFor(Drawing c) {
        return new SymbolTableRecord(name2, c);
    }

    @Override
    public boolean readString(short code, String value, ParseContext q) {
        // Only the first matching marker is kept, and code 100 values with any other text are
        // never stored.
        if (code == 100 && "AcDbSymbolTableRecord".equals(value) && subclassName == null) {
            subclassName = value;
        }

        // Every group goes to the base class, including the marker that was just captured.
        return super.readString(code, value, q);
    }

    @Override
    public boolean validate(ParseContext q) {
        return super.validate(q);
    }

    @Override
    public String getClassName() {
        return subclassName;
    }

    /**
     * Returns the name of the table this record belongs to, which is its DXF type name.
     */
    public String getTableName() {
        return getTypeName();
    }

    @Override
    public String getName() {
        return name2;
    }

    @Override
    public String getAppName(DocumentVersion n) {
        return DxfClassTable.getAppName(n);
    }

    @Override
    public String getDebugName() {
        return name2;
    }

    @Override
    protected SymbolTableRecord copyTo(DatabaseSession context, Drawing c) {
        SymbolTableRecord result = (SymbolTableRecord)visit(context);
        c.addObject(result);
        return context.lookup(this);
    }

    @Override
    public void accept(TableRecordVisitor v) {
        v.visit(this);
    }

    @Override
    public boolean visit(TableRecordVisitor v) {
        return v.accepts(this);
    }

    @Override
    public NamedEntity.ClashKind getClashKind() {
        // A clash is always reported as ForbiddenClash, never as AllowedClash.
        return isClashingWith(getEntryName()) ? NamedEntity.ClashKind.ForbiddenClash : NamedEntity.ClashKind.NoClash;
    }

    @Override
    public boolean isClashingWith(String newName) {
        // Only the first extra table whose name matches decides the result, and later tables are
        // not checked. If no table matches, the result is false. For example, with name2 "MYTABLE"
        // and an extra table "mytable" that holds key "A", isClashingWith("A") returns true.
        for (final SymbolTables.Table extraTable : getDrawing().getTables().extraTableList()) {
            if (name2.equalsIgnoreCase(extraTable.getTableName())) {
                return extraTable.entriesView().hasKey(newName);
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return String.format("%s (unknown)", super.toString());
    }

    @Override
    public Category getCategory() {
        return Category.Venial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return EntityType.everything;
    }

    @Override
    protected CopyTarget createEmpty(Drawing c) {
        // The new record gets only the name; copyFrom then copies the subclass name and the base
        // data.
        return cloneFor(c);
    }

    @Override
    public CopyTarget createEntity(Drawing c) {
        return cloneForOwner(c);
    }

}
