package unnamed;

/**
 * A point in the plane whose coordinates never change.
 */
public final class PlanePointImpl extends PlanePoint.AbstractPoint2 {
    private static final long serialVersionUID = 1L;

    private final double x;
    private final double y;

    /** Creates the point of the coordinates. */
    public PlanePointImpl(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** Copies the x and y coordinates. */
    public PlanePointImpl(Coord2D coord) {
        // Reads both coordinates once, so later changes to the source coordinate do not reach this
        // point.
        this(coord.getX(), coord.getY());
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }
}
