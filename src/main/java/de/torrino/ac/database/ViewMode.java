package de.torrino.ac.database;

import unnamed.ElementAccess;

/**
 * The isometric plane a viewport's cursor and snap work in when the snap style is isometric.
 */
public enum ViewMode {
    Left, Top, Right;

    /**
     * The array is cached so fromCode does not copy it; the order must match the codes 0, 1 and 2.
     */
    private static final ViewMode[] VALUES = ViewMode.values();

    /**
     * Returns the plane of the stored code: 0 is left, 1 top and 2 right; other codes give left.
     */
    public static ViewMode fromCode(int code) {
        return ElementAccess.getOrDefault(VALUES, code, Left);
    }
}
