/*
 * Named visibility marker with an optional highlight color. The constructor is package-private, so
 * new states can only be created in this package, as DisplayMode's constants are.
 */
package de.torrino.drawing.model;

import de.torrino.ac.database.AciColor;

/**
 * Defines a highlight mode for a visibility test.
 */
public final class VisibilityState {
    private final String name;
    private final AciColor color;

    VisibilityState(final String name, final AciColor color) {
        this.name = name;
        this.color = color;
    }

    @Override public String toString() {
        return name;
    }

    public AciColor getColor() {
        return color;
    }
}
