/*
 * Maps integer indices to four colour method constants; declaration order fixes each index, so
 * ByLayer is 0 and Explicit is 3.
 */
package de.torrino.ac.database;

import unnamed.ElementAccess;

/**
 * An enum representing the colour method constants.
 */
public enum ColorMethod {
    ByLayer,
    ByBlock,
    DictionaryDefault,
    Explicit;
    /**
     * Cached once because values() builds a new array on every call, and fromIndex reads from this
     * array.
     */
    private static final ColorMethod[] constants = values();

    public static ColorMethod fromIndex(int index, final ColorMethod fallback) {
        return ElementAccess.getOrDefault(constants, index, fallback);
    }
}
