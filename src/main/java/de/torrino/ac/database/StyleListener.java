package de.torrino.ac.database;

/**
 * Told the text style that a reference resolves to once it is known.
 */
public interface StyleListener {
    /** Takes the resolved text style. */
    void styleChanged(TextStyleRecord style);
}
