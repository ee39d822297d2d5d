/*
 * Cursor snap styles. fromIndex follows declaration order (Standard 0, Isometric 1) and passes
 * Standard as the default.
 */
package de.torrino.ac.database;

import unnamed.ElementAccess;

/**
 * Cursor snap style
 */
public enum SnapStyle {
    Standard, Isometric;

    private static final SnapStyle[] VALUES = SnapStyle.values();

    public static SnapStyle fromIndex(int i) {
        return ElementAccess.getOrDefault(VALUES, i, Standard);
    }
}
