package de.torrino.ac.database;

/**
 * An entity visitor that carries a value of its own through the visit; entities also report their kind.
 *
 * @param <T> the type of the value passed along
 */
public interface TypedVisitor<T> extends EntityVisitor2<T> {

    /** The kinds of entities that report a visitor kind. */
    enum VisitorKind {
        RAY,
        XLINE,
        REGION,
        REVOLVED_SURFACE
    }

    /** Kind of a ray. */
    VisitorKind RAY = VisitorKind.RAY;
    /** Kind of a construction line. */
    VisitorKind XLINE = VisitorKind.XLINE;
    /** Kind of a region. */
    VisitorKind REGION = VisitorKind.REGION;
    /** Kind of a revolved surface. */
    VisitorKind REVOLVED_SURFACE = VisitorKind.REVOLVED_SURFACE;
}
