package de.torrino.ac.database;

/**
 * Joints of wide lines, header variable {@code $JOINSTYLE}; the ordinal is the stored value.
 */
public enum JoinStyle
{
    /** No joint. */
    None,
    /** Round joint. */
    Round,
    /** Angled joint. */
    Angle,
    /** Flat joint. */
    Flat
}
