package de.torrino.ac.database;

/**
 * An entry of the drawing database that can be shown with its name, description and tags.
 */
public interface DbEntry extends Labeled {
}
