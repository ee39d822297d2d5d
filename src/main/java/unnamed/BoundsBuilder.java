package unnamed;

/**
 * Collects points in the plane and keeps the rectangle around them.
 */
public class BoundsBuilder implements PathSink {
    /**
     * hasPoints depends on these starting values: minX <= maxX can hold only after a point was
     * added.
     */
    private double minX = Double.POSITIVE_INFINITY;
    private double minY = Double.POSITIVE_INFINITY;
    private double maxX = Double.NEGATIVE_INFINITY;
    private double maxY = Double.NEGATIVE_INFINITY;

    /** Creates a builder without points. */
    public BoundsBuilder() {
    }

    /** Creates a builder holding the corners of the box, if it is valid. */
    public BoundsBuilder(BoundingBox box) {
        extend(box);
    }

    /** Creates a builder holding the corners of the rectangle. */
    public BoundsBuilder(java.awt.geom.Rectangle2D r) {
        addPoint(r.getMinX(), r.getMinY());
        addPoint(r.getMaxX(), r.getMaxY());
    }

    @Override
    public void addPoint(double x, double y) {
        minX = Math.min(minX, x);
        minY = Math.min(minY, y);
        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);
    }

    /** Takes one point. */
    public void include(double x, double y) {
        addPoint(x, y);
    }

    /** Takes one point. */
    public void add(java.awt.geom.Point2D p) {
        addPoint(p.getX(), p.getY());
    }

    /** Takes one point. */
    public void include(Coord2D p) {
        add(p);
    }

    /** Takes the corners of the rectangle, if it is valid. */
    public void extend(BoundingBox box) {
        if (box.isValid()) {
            add(box.getMin());
            add(box.getMax());
        }
    }

    /** Moves everything taken so far by the offsets. */
    public void offset(double dx, double dy) {
        // An empty builder stays empty here, because infinity plus a finite offset is still
        // infinity.
        minX += dx;
        maxX += dx;
        minY += dy;
        maxY += dy;
    }

    /** Tells whether any point was taken. */
    public boolean hasPoints() {
        // A NaN x turns minX and maxX into NaN, and NaN <= NaN is false, so such a point leaves
        // the builder reporting no points.
        return minX <= maxX;
    }

    @Override
    public PlanePoint getMin() {
        return hasPoints() ? new PlanePointImpl(minX, minY) : PlanePoint.UNDEFINED;
    }

    @Override
    public PlanePoint getMax() {
        return hasPoints() ? new PlanePointImpl(maxX, maxY) : PlanePoint.UNDEFINED;
    }

    /** Returns the rectangle around the points taken so far; {@link BoundingBox#EMPTY} when none. */
    public BoundingBox build() {
        // Each call returns a separate rectangle, so further points do not change earlier results.
        return copy();
    }
}
