package de.torrino.ac.database;

/**
 * Interface to support accepting of objects.
 */
public interface ObjectAcceptor extends ObjectHolder {
    /**
     * Only text styles are accepted here, and no overload exists for other kinds.
     */
    void accept(TextStyleRecord s);
}
