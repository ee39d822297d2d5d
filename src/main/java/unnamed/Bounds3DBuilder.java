package unnamed;

/**
 * Collects points and keeps their bounding box, the first and the last point.
 */
public class Bounds3DBuilder implements Sink3D {
    /**
     * The infinite start values let the first point replace every bound through min and max
     * without a special case. getMin, getMax, getCenter and getSize never expose them, because
     * they check hasPoints first.
     */
    private double minX = Double.POSITIVE_INFINITY;
    private double minY = Double.POSITIVE_INFINITY;
    private double minZ = Double.POSITIVE_INFINITY;
    private double maxX = Double.NEGATIVE_INFINITY;
    private double maxY = Double.NEGATIVE_INFINITY;
    private double maxZ = Double.NEGATIVE_INFINITY;
    private Point3 first;
    private Point3 last;
    private int count;

    /**
     * Creates empty bounds.
     */
    public Bounds3DBuilder() {
    }

    /**
     * Creates the bounds of a 2D outline, in the plane z = 0.
     *
     * @param outline collected 2D bounds
     */
    public Bounds3DBuilder(BoundsBuilder outline) {
        // An outline without points adds nothing, so this builder stays empty instead of taking
        // UNDEFINED corners.
        if (outline.hasPoints()) {
            add(Point3.of(outline.getMin().getX(), outline.getMin().getY(), 0));
            add(Point3.of(outline.getMax().getX(), outline.getMax().getY(), 0));
        }
    }

    /**
     * Creates the bounds of a rectangle, in the plane z = 0.
     *
     * @param rect the rectangle
     */
    public Bounds3DBuilder(java.awt.geom.Rectangle2D rect) {
        this(new BoundsBuilder(rect));
    }

    /**
     * Creates bounds holding the corners of other bounds.
     *
     * @param other the bounds to copy
     */
    public Bounds3DBuilder(Bounds3D other) {
        include(other);
    }

    @Override
    public void add(Point3 p) {
        // first is set only on the first call; last follows every call.
        final Point3 point = p.copy();
        if (first == null) first = point;
        last = point;
        // A repeated point still counts. Adding the same point twice makes isSegment true with a
        // segment of zero length.
        count++;
        minX = Math.min(minX, point.getX());
        minY = Math.min(minY, point.getY());
        minZ = Math.min(minZ, point.getZ());
        maxX = Math.max(maxX, point.getX());
        maxY = Math.max(maxY, point.getY());
        maxZ = Math.max(maxZ, point.getZ());
    }

    /** Takes the point of the coordinates. */
    public void add(double x, double y, double z) {
        add(Point3.of(x, y, z));
    }

    /** Tells whether exactly two points were taken: a segment from the first to the last. */
    @Override
    public boolean isSegment() {
        // This counts points, not boxes. Including one box into an empty builder adds its two
        // corners, so the result reports a segment from min to max.
        return count == 2;
    }

    /** Returns the first point taken, or the smallest corner when none was taken. */
    @Override
    public Point3 getStart() {
        return first != null ? first : getMin();
    }

    /** Returns the last point taken, or the largest corner when none was taken. */
    @Override
    public Point3 getEnd() {
        return last != null ? last : getMax();
    }

    /** Takes one point. */
    public void include(Point3 point) {
        add(point);
    }

    /** Takes one point of the plane z = 0. */
    public void include(PlanePoint point) {
        add(Point3.of(point.getX(), point.getY(), 0));
    }

    /** Takes the corners of other bounds, if they hold any point. */
    public void include(Bounds3D other) {
        // Each accepted box adds two points to the count.
        if (other.hasBounds()) {
            add(other.getMin());
            add(other.getMax());
        }
    }

    /** Returns the box around the points taken so far, which does not change later. */
    public Bounds3D build() {
        // An empty builder yields a box with UNDEFINED corners, which is not valid.
        return copy();
    }

    /** Moves everything taken so far by the vector. */
    public void translate(Vector3D v) {
        offset(v.getX(), v.getY(), v.getZ());
    }

    /** Tells whether any point was taken. */
    public boolean hasPoints() {
        return count > 0;
    }

    /** Tells whether any point was taken, so there is a bounding box. */
    @Override
    public boolean hasBounds() {
        return hasPoints();
    }

    /** Tells whether there is a bounding box with finite corners. */
    @Override
    public boolean isValid() {
        // Math.min and Math.max keep a NaN once it appears, so a single NaN coordinate makes this
        // false for good.
        return hasPoints() && getMin().isFinite() && getMax().isFinite();
    }

    /** Tells whether there is anything to show. */
    public boolean isVisible() {
        return isValid();
    }

    /** Returns the corner with the smallest coordinates, or {@link Point3#UNDEFINED} when empty. */
    @Override
    public Point3 getMin() {
        // A new point is made on each call, so callers cannot change the stored bounds through the
        // result.
        return hasPoints() ? new Point3Impl(minX, minY, minZ) : Point3.UNDEFINED;
    }

    /** Returns the corner with the largest coordinates, or {@link Point3#UNDEFINED} when empty. */
    @Override
    public Point3 getMax() {
        return hasPoints() ? new Point3Impl(maxX, maxY, maxZ) : Point3.UNDEFINED;
    }

    /** Returns the corner with the smallest coordinates. */
    public Point3 getMinCorner() {
        return getMin();
    }

    /** Returns the corner with the largest coordinates. */
    public Point3 getMaxCorner() {
        return getMax();
    }

    /** Returns the corner with the largest coordinates. */
    public Point3 getOtherCorner() {
        return getMax();
    }

    /** Returns the center of the bounding box. */
    @Override
    public Point3 getCenter() {
        return hasPoints() ? new Point3Impl((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2) : Point3.UNDEFINED;
    }

    /** Returns the size of the bounding box along each axis; zero when empty. */
    @Override
    public Vector3D getSize() {
        // Without this check, an empty builder would give -Infinity widths from the starting
        // values.
        return hasPoints() ? new Vector3(maxX - minX, maxY - minY, maxZ - minZ) : Vector3D.ZERO;
    }

    /** Returns the size of the bounding box along each axis. */
    @Override
    public Vector3D getExtent() {
        return getSize();
    }

    /** Returns the diagonal of the bounding box. */
    public Vector3D getLength() {
        return getSize();
    }

    /** Returns the corner with the largest coordinates. */
    public Point3 extent() {
        return getMax();
    }

    /** Returns the first point taken, or {@code null}. */
    public Point3 startPoint() {
        return first;
    }

    /** Returns the last point taken, or {@code null}. */
    public Point3 endPoint() {
        return last;
    }

    /** Moves everything taken so far by the offsets. */
    public void offset(double dx, double dy, double dz) {
        // first and last are null while empty, so the early return keeps the calls below from
        // running on them.
        if (!hasPoints()) return;
        minX += dx;
        maxX += dx;
        minY += dy;
        maxY += dy;
        minZ += dz;
        maxZ += dz;
        // The first and last points move together with the bounds, so getStart and getEnd stay
        // inside the box.
        first = first.offsetBy(dx, dy, dz);
        last = last.offsetBy(dx, dy, dz);
    }

    /** Moves everything taken so far by the offsets in x and y. */
    public void offset(double dx, double dy) {
        offset(dx, dy, 0);
    }
}
