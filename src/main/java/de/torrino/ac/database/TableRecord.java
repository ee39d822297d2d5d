package de.torrino.ac.database;

/**
 * A record of a symbol table (layer, line type, text style, UCS, view, viewport, dimension style): an object that
 * is looked up by its name.
 */
public interface TableRecord extends NamedEntity {
}
