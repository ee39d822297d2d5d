package unnamed;

/**
 * Mutable base of two-coordinate tuples (points and directions): holds x and y and changes them in place.
 */
public abstract class TupleLike implements Coord2D, Cloneable {
    /**
     * The fields are public, so they can be changed directly without going through set.
     */
    public double x;
    public double y;

    protected TupleLike() {
    }

    protected TupleLike(final TupleLike other) {
        this(other.x, other.y);
    }

    protected TupleLike(final Coord2D coord) {
        this(coord.getX(), coord.getY());
    }

    protected TupleLike(final double x, final double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    /** Sets both coordinates. */
    public void set(final double x, final double y) {
        this.x = x;
        this.y = y;
    }

    /** Takes the coordinates of another tuple. */
    public void set(final TupleLike other) {
        set(other.x, other.y);
    }

    /** Takes x and y of a coordinate. */
    public void set(final Coord2D coord) {
        set(coord.getX(), coord.getY());
    }

    /** Adds the given values to the coordinates in place and returns the new position. */
    public PlanePoint offsetBy(final double dx, final double dy) {
        x += dx;
        y += dy;
        // The point is built from the values at this moment; later changes to this tuple do not
        // show in it.
        return toPoint();
    }

    /** Subtracts the given values from the coordinates in place and returns the new position. */
    public PlanePoint subtractValues(final double dx, final double dy) {
        return offsetBy(-dx, -dy);
    }

    /** Multiplies both coordinates by a factor in place and returns this tuple. */
    public TupleLike scale(final double factor) {
        x *= factor;
        y *= factor;
        // Returns this tuple itself for chaining, whereas offsetBy returns a separate point.
        return this;
    }

    /** Returns an immutable point with the current coordinates. */
    public PlanePoint toPoint() {
        return new PlanePointImpl(x, y);
    }

    /** Same as {@link #toPoint()}. */
    public PlanePoint toPlanePoint() {
        return toPoint();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The shallow copy of Object.clone is enough here, because both fields are primitive
        // doubles.
        return super.clone();
    }
}
