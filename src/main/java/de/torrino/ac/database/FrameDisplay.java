package de.torrino.ac.database;

import unnamed.ElementAccess;

/**
 * Whether a frame (of images, clipped references or intersections) is shown and plotted; the
 * ordinal is the code stored in drawings.
 */
public enum FrameDisplay {
    /** Neither shown nor plotted. */
    Off,
    /** Shown and plotted. */
    DisplayAndPlot,
    /** Shown but not plotted. */
    DisplayOnly;

    /** A frame drawn as a solid line, i.e. shown and plotted. */
    public static final FrameDisplay Solid = DisplayAndPlot;

    /**
     * The constants are cached once because values() copies the array on every call. Their order
     * is the stored code, so 2 means DisplayOnly.
     */
    private static final FrameDisplay[] VALUES = values();

    /**
     * Returns the setting of the code, or the fallback for unknown codes.
     */
    public static FrameDisplay fromCode(final int code, final FrameDisplay fallback) {
        // Solid is an alias, not a constant, so it adds no code.
        return ElementAccess.getOrDefault(VALUES, code, fallback);
    }
}
