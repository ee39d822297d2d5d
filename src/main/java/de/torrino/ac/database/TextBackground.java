/*
 * Text background choices looked up by position in declaration order (NoBackground 0,
 * DrawingBackground 1, ByVariable 2), with the caller's b passed as the default.
 */
package de.torrino.ac.database;

import unnamed.ElementAccess;

/**
 * Text background type.
 */
public enum TextBackground {
    NoBackground, DrawingBackground, ByVariable;

    private static final TextBackground[] VALUES = TextBackground.values();

    public static TextBackground fromIndexOr(int index, TextBackground b) {
        return ElementAccess.getOrDefault(VALUES, index, b);
    }
}
