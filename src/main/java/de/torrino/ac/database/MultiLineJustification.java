package de.torrino.ac.database;

/**
 * Justification of new multi-lines, header variable {@code $CMLJUST}; the ordinal is the stored
 * value.
 */
public enum MultiLineJustification
{
    /** Top. */
    Top,
    /** Middle. */
    Middle,
    /** Bottom. */
    Bottom
}
