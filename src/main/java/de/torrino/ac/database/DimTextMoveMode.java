package de.torrino.ac.database;

import unnamed.ElementAccess;

/**
 * Enumeration for modes how to move the dimension line or text.
 */
public enum DimTextMoveMode
{
    /**
     * Move line and text together
     */
    Together,
    /**
     * Add a leader
     */
    AddLeader,
    /**
     * Move freely
     */
    Freely,
    ;

    /**
     * Together is the first constant, so DEFAULT is also what index 0 decodes to.
     */
    public static final DimTextMoveMode DEFAULT = Together;

    /**
     * setTextMoveRule writes ordinal(), so reordering these constants changes how stored indexes
     * decode.
     */
    private static final DimTextMoveMode[] VALUES = DimTextMoveMode.values();
    public static DimTextMoveMode fromIndex(final int index, final DimTextMoveMode defaultValue)
    {
        return ElementAccess.getOrDefault(VALUES, index, defaultValue);
    }
}
