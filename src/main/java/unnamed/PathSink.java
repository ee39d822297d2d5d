package unnamed;

/**
 * Takes the points of paths in the plane, one at a time, and tells the rectangle around them.
 */
public interface PathSink extends BoundingBox {
    /** Takes one point. */
    void addPoint(double x, double y);

    /** Takes one point. */
    default void addPoint(Coord2D p) {
        addPoint(p.getX(), p.getY());
    }

    /** Takes the points in order, each by its x and y. */
    default void append(Iterable<? extends Point3> points) {
        // Points are taken in iteration order with their z dropped, and an empty iterable adds
        // nothing.
        for (Point3 p : points) {
            addPoint(p.getX(), p.getY());
        }
    }

    /** Takes one point. */
    default void add(Coord2D p) {
        addPoint(p.getX(), p.getY());
    }
}
