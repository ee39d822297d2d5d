package de.torrino.ac.model.standard.spatial;

/**
 * What is left of a line, ray or segment after clipping.
 */
public enum ClipResult {
    /** Nothing is left. */
    ClippedAway,
    /** A finite segment from the first to the second point is left. */
    Segment,
    /** A ray is left: it starts at the first point and runs along the second, a direction. */
    Ray,
    /** An infinite line through the first point along the second, a direction, is left. */
    XLine
}
