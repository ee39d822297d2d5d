package unnamed;

/**
 * A point in 3D space whose coordinates never change.
 */
public final class Point3Impl extends Point3.AbstractPoint3 {
    private static final long serialVersionUID = 1L;

    private final double x;
    private final double y;
    private final double z;

    /** Creates the point of the coordinates. */
    public Point3Impl(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Copies the coordinates of a 3D coordinate. */
    public Point3Impl(Coord3D coord) {
        this(coord.getX(), coord.getY(), coord.getZ());
    }

    /** Copies a 2D coordinate, with z = 0. */
    public Point3Impl(Coord2D coord) {
        // A 2D coordinate becomes a point on the z = 0 plane.
        this(coord.getX(), coord.getY(), 0);
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }

    @Override
    public Point3 copy() {
        // Returning this is enough because the class and its fields are final, so a copy could
        // never differ from it.
        return this;
    }
}
