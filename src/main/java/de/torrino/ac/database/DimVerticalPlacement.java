package de.torrino.ac.database;

import unnamed.ElementAccess;

/**
 * Enumeration for vertical placement relative to the dimension line.
 */
public enum DimVerticalPlacement
{
    /**
     * Placement by the vertical placement setting
     */
    ByVerticalPlacement,
    /**
     * Always above the dimension line
     */
    AboveDimensionLine;

    public static final DimVerticalPlacement DEFAULT = ByVerticalPlacement;

    /**
     * Index 0 is ByVerticalPlacement and 1 is AboveDimensionLine. setTextAboveDimLine writes these
     * ordinals, so keep the order.
     */
    private static final DimVerticalPlacement[] VALUES = DimVerticalPlacement.values();
    public static DimVerticalPlacement fromIndex(final int index, final DimVerticalPlacement defaultValue)
    {
        return ElementAccess.getOrDefault(VALUES, index, defaultValue);
    }
}
