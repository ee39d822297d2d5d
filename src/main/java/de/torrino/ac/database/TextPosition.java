/*
 * Three text position choices in stored-index order; fromIndex decodes an index, with
 * ElementAccess supplying the given default.
 */
package de.torrino.ac.database;

import unnamed.ElementAccess;

/** Text position flags */
@SuppressWarnings({"MnemonicStyleVariableNaming"})
public enum TextPosition {
    BeforeText,
    AboveText,
    Suppressed;

    // Cached copy of values(), so index 2 decodes to Suppressed.
    private static final TextPosition[] allValues = values();

    public static TextPosition fromIndex(int index, TextPosition defaultValue) {
        return ElementAccess.getOrDefault(allValues, index, defaultValue);
    }
}
