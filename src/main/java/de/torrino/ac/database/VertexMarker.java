package de.torrino.ac.database;

/**
 * A polyline vertex that carries the widths and the bulge of the segment starting at it.
 */
public interface VertexMarker {
    /** Returns the width at the start of the segment. */
    double getStartWidth();

    /** Returns the width at the end of the segment. */
    double getEndWidth();

    /** Returns the bulge of the segment: the tangent of a quarter of its arc angle. */
    double getBulge();
}
