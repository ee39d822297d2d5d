package de.torrino.ac.database;

/**
 * Ends of wide lines, header variable {@code $ENDCAPS}; the ordinal is the stored value.
 */
public enum EndCapStyle
{
    /** No cap. */
    None,
    /** Round cap. */
    Round,
    /** Angled cap. */
    Angle,
    /** Square cap. */
    Square
}
