package unnamed;

/**
 * A rotation of 3D space by an angle about an axis through the origin, counterclockwise when
 * looking against the axis direction.
 */
public final class Rotation extends AbstractMatrix {
    private final Angle angle;
    private final Vector3D axis;
    private final double[] m;

    /**
     * Creates the rotation by the angle about the axis.
     *
     * @param axis the axis direction; its length does not matter
     */
    public Rotation(Angle angle, Vector3D axis) {
        this.angle = angle;
        // Normalized so that the matrix below is a rotation whatever the axis length is.
        this.axis = axis.normalize();
        final double c = angle.cos();
        final double s = angle.sin();
        final double t = 1 - c;
        final double x = this.axis.getX();
        final double y = this.axis.getY();
        final double z = this.axis.getZ();
        // Rodrigues' formula in row-major order, with t = 1 - cos. Example: 90 degrees about
        // (0,0,1) gives the rows (0,-1,0), (1,0,0) and (0,0,1), which take x to y.
        this.m = new double[] {
                t * x * x + c, t * x * y - s * z, t * x * z + s * y,
                t * x * y + s * z, t * y * y + c, t * y * z - s * x,
                t * x * z - s * y, t * y * z + s * x, t * z * z + c};
    }

    /** Returns the angle. */
    public Angle getAngle() {
        return angle;
    }

    /** Returns the unit axis direction. */
    public Vector3D getAxis() {
        return axis;
    }

    /** Returns this rotation as a transformation. */
    public Transform getTransform() {
        return this;
    }

    @Override
    public double getM00() {
        return m[0];
    }

    @Override
    public double getM01() {
        return m[1];
    }

    @Override
    public double getM02() {
        return m[2];
    }

    @Override
    public double getM03() {
        // The translation column is zero because the axis passes through the origin.
        return 0;
    }

    @Override
    public double getM10() {
        return m[3];
    }

    @Override
    public double getM11() {
        return m[4];
    }

    @Override
    public double getM12() {
        return m[5];
    }

    @Override
    public double getM13() {
        return 0;
    }

    @Override
    public double getM20() {
        return m[6];
    }

    @Override
    public double getM21() {
        return m[7];
    }

    @Override
    public double getM22() {
        return m[8];
    }

    @Override
    public double getM23() {
        return 0;
    }

    @Override
    public double getM30() {
        return 0;
    }

    @Override
    public double getM31() {
        return 0;
    }

    @Override
    public double getM32() {
        return 0;
    }

    @Override
    public double getM33() {
        // The bottom row 0, 0, 0, 1 keeps this an affine map.
        return 1;
    }

    @Override
    public Transform inverse() {
        // The inverse turns by the negated angle about the same axis. The stored axis is already
        // unit length.
        return new Rotation(angle.negate(), axis);
    }
}
