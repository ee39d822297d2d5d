/*
 * Three vertical positions with named defaults. fromIndex looks up by declaration order and falls
 * back to the value the caller supplies.
 */
package de.torrino.ac.database;

import unnamed.ElementAccess;

public enum VerticalPosition {
    Top, Middle, Bottom;

    public static final VerticalPosition defaultPosition = Middle;
    public static final VerticalPosition topPosition = Top;

    private static final VerticalPosition[] valueCache = values();

    public static VerticalPosition fromIndex(final int index, final VerticalPosition fallback) {
        return ElementAccess.getOrDefault(valueCache, index, fallback);
    }
}
