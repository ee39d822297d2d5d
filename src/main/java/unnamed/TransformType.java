package unnamed;

/**
 * The kinds of elementary transformations a transformation is made of.
 */
public enum TransformType {
    /** A shift. */
    Translation,
    /** A scaling along the axes. */
    Scaling,
    /** A projective transformation. */
    Projection
}
