package de.torrino.ac.database;

/**
 * A reference from a database object to another object, as an object lists the objects it
 * refers to (see {@link DimStyle#getObjectReferences()}).
 */
public interface ObjectReference {
}
