package unnamed;

/**
 * The way a painter draws what it gets.
 */
public enum RenderStyle {
    /** Shapes are drawn as they are given. */
    Normal,
    /** Only the outlines of shapes are drawn. */
    Outline
}
