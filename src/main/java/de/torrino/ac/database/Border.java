package de.torrino.ac.database;

import unnamed.ElementAccess;

/**
 * The border lines of a table cell; the ordinal is the code stored in drawings.
 */
public enum Border {
    /** No border line. */
    None,
    /** A single line. */
    Single,
    /** A double line. */
    Double;

    private static final Border[] VALUES = values();

    /**
     * Returns the border of the code, or the fallback for unknown codes.
     */
    public static Border fromInt(final int code, final Border fallback) {
        // The cached array spares the copy values() makes on every call; codes with no constant
        // give the fallback.
        return ElementAccess.getOrDefault(VALUES, code, fallback);
    }
}
