package unnamed;

/**
 * A homogeneous point of space, (x, y, z, w), whose coordinates never change.
 */
public final class HomogeneousPoint3DImpl extends HomogeneousPoint3.AbstractPoint3 {
    private static final long serialVersionUID = 1L;

    /**
     * All fields are final and set once in the constructor, so the point never changes after
     * construction.
     */
    private final double x;
    private final double y;
    private final double z;
    private final double w;

    /** Creates the point of the homogeneous coordinates. */
    public HomogeneousPoint3DImpl(double x, double y, double z, double w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /** Creates the homogeneous point (x, y, z, 1) of the point. */
    public HomogeneousPoint3DImpl(Coord3D point) {
        // Uses weight 1, so the Cartesian form equals the given point without scaling.
        this(point.getX(), point.getY(), point.getZ(), 1);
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
    public double getW() {
        return w;
    }

    @Override
    public HomogeneousPoint3 copy() {
        // The fields are final, so this instance is returned and nothing is allocated.
        return this;
    }
}
