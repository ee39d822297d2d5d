package unnamed;

/**
 * A homogeneous point of the plane, (x, y, w), whose coordinates never change.
 */
public final class Point3DWithW extends HomogeneousPoint2.AbstractPoint2 {
    private static final long serialVersionUID = 1L;

    private final double x;
    private final double y;
    private final double w;

    /** Creates the point of the homogeneous coordinates. */
    public Point3DWithW(double x, double y, double w) {
        this.x = x;
        this.y = y;
        this.w = w;
    }

    /** Copies the homogeneous coordinates of the point. */
    public Point3DWithW(HomogeneousPoint2 p) {
        this(p.getX(), p.getY(), p.getW());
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
    public double getW() {
        return w;
    }

    @Override
    public HomogeneousPoint2 copy() {
        // Returning this is enough because the class and its fields are final, so a copy could
        // never differ from it.
        return this;
    }
}
