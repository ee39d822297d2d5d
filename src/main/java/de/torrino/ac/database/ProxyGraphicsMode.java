package de.torrino.ac.database;

/**
 * Whether images of proxy objects are saved, header variable {@code $PROXYGRAPHICS}; the ordinal
 * is the stored value.
 */
public enum ProxyGraphicsMode
{
    /** Images are not saved. */
    NotSaved,
    /** Images are saved. */
    Saved
}
