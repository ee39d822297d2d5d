package de.torrino.ac.database;

import unnamed.ElementAccess;

/**
 * Visibility mode.
 */
public enum DimVisibilityMode
{
    /**
     * Never visible.
     */
    Never,
    /**
     * Visibility defined by the user.
     */
    UserDefined,
    /**
     * Always visible.
     */
    Always;

    private static final DimVisibilityMode[] VALUES = DimVisibilityMode.values();
    public static DimVisibilityMode fromCode(final short code)
    {
        // Codes 0, 1 and 2 map to Never, UserDefined and Always. Unlike fromIndex elsewhere, the
        // fallback is fixed to Always.
        return ElementAccess.getOrDefault(VALUES, code, Always);
    }
}
