package de.torrino.ac.database;

import unnamed.ElementAccess;

/**
 * The dash patterns of edges in visual styles and render settings; the ordinal is the code stored
 * in drawings.
 */
public enum LineDashStyle {
    /** No line. */
    None,
    /** A solid line. */
    Solid,
    /** Dashes. */
    Dashed,
    /** Dots. */
    Dotted,
    /** Short dashes. */
    ShortDash,
    /** Medium dashes. */
    MediumDash,
    /** Long dashes. */
    LongDash,
    /** Pairs of short dashes. */
    DoubleShortDash,
    /** Pairs of medium dashes. */
    DoubleMediumDash,
    /** Pairs of long dashes. */
    DoubleLongDash,
    /** Medium and long dashes. */
    MediumLongDash,
    /** Dots far apart. */
    SparseDot;

    /**
     * Cached because values() copies the array on every call. The order is the stored code, 0 for
     * None through 11 for SparseDot, so inserting a constant shifts every later code.
     */
    private static final LineDashStyle[] VALUES = values();

    /**
     * Returns the style of the code, or the fallback for unknown codes.
     */
    public static LineDashStyle fromCode(final int code, final LineDashStyle fallback) {
        return ElementAccess.getOrDefault(VALUES, code, fallback);
    }
}
