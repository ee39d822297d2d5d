/*
 * Table spacing restrictions in stored-index order; fromIndex decodes an index with ElementAccess
 * supplying the caller's default.
 */
package de.torrino.ac.database;

import unnamed.ElementAccess;

/** Possible restrictions on table spacing */
@SuppressWarnings({"MnemonicStyleVariableNaming"})
public enum SpacingRestriction {
    Unrestricted,
    UniformOnly;

    // Index 0 is Unrestricted and 1 is UniformOnly.
    public static final SpacingRestriction[] allValues = values();

    public static SpacingRestriction fromIndex(int index, SpacingRestriction defaultValue) {
        return ElementAccess.getOrDefault(allValues, index, defaultValue);
    }
}
