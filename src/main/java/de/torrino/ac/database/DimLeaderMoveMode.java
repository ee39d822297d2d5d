package de.torrino.ac.database;

import unnamed.ElementAccess;

/**
 * Enumeration for modes how to move the dimension line or text.
 */
public enum DimLeaderMoveMode
{
    /**
     * Move the line together with the text
     */
    MoveLineWithText,
    /**
     * Add a leader
     */
    AddLeader,
    /**
     * Move freely
     */
    MoveFreely;

    /**
     * Cached once because values() returns a new array on every call. The declaration order of the
     * constants is the index encoding read by fromIndex.
     */
    private static final DimLeaderMoveMode[] VALUES = DimLeaderMoveMode.values();
    public static DimLeaderMoveMode fromIndex(final int index, final DimLeaderMoveMode defaultValue)
    {
        return ElementAccess.getOrDefault(VALUES, index, defaultValue);
    }
}
