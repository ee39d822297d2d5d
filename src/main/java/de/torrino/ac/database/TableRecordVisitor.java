/*
 * A visitor over the database's record types declares a visit method and an accepts method for
 * each of ten record types, plus getDocument for the drawing it works on. Java chooses among the
 * overloads at compile time by the static type of the argument, so a record passed as a supertype
 * reaches the overload for that supertype.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.BlockTableRecord;

import de.torrino.cad.Drawing;

/**
 * A visitor interface for the hierarchical database.
 */
public interface TableRecordVisitor {
    void visit(ViewportEntity viewport);
    void visit(TextStyle textStyle);
    void visit(DbRecord dbRecord);
    void visit(TextStyleRecord textStyleRecord);
    void visit(ViewRecord viewRecord);
    void visit(UcsRecord ucsRecord);
    void visit(DictionaryEntry dictionaryEntry);
    void visit(DimStyle dimStyle);
    void visit(BlockTableRecord blockRecord);
    void visit(SymbolTableRecord symbolTableRecord);

    boolean accepts(ViewportEntity viewport);
    boolean accepts(TextStyle textStyle);
    boolean accepts(DbRecord dbRecord);
    boolean accepts(TextStyleRecord textStyleRecord);
    boolean accepts(ViewRecord viewRecord);
    boolean accepts(UcsRecord ucsRecord);
    boolean accepts(DictionaryEntry dictionaryEntry);
    boolean accepts(DimStyle dimStyle);
    boolean accepts(BlockTableRecord blockRecord);
    boolean accepts(SymbolTableRecord symbolTableRecord);

    Drawing getDocument();

}
