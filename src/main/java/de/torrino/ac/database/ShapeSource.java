package de.torrino.ac.database;

import unnamed.TransformedShape;

/**
 * A plain dash or gap of a line pattern, with no shape or text on it.
 */
public final class ShapeSource implements LineTypeRef.ShapeRef {

    private final double length;

    /**
     * Creates an element.
     * @param length the length; negative for a gap
     */
    public ShapeSource(double length) {
        // The sign is stored unchecked: positive is a dash, negative a gap.
        this.length = length;
    }

    @Override
    public double getLength() {
        return length;
    }

    /** Returns {@code null}: a plain element has no shape. */
    @Override
    public TransformedShape<?> getShape() {
        // Callers must handle the null.
        return null;
    }
}
