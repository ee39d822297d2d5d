/*
 * Lists the associativity modes; declaration order is the stored index, so reordering constants
 * changes how stored values decode, and fromIndex falls back to the caller's default via
 * ElementAccess.
 */
package de.torrino.ac.database;

import unnamed.ElementAccess;

/**
 * Associativity modes
 */
public enum AssociativityMode {
    Exploded,
    NonAssociative,
    Associative;

    private static final AssociativityMode[] allValues = values();

    public static AssociativityMode fromIndex(int index, AssociativityMode defaultValue) {
        return ElementAccess.getOrDefault(allValues, index, defaultValue);
    }
}
