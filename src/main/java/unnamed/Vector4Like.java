package unnamed;

/**
 * Mutable base of three-coordinate tuples (points and vectors): holds x, y and z and changes them in place.
 */
public abstract class Vector4Like implements Coord3D, Cloneable {
    /**
     * Public and mutable: any holder can change a coordinate directly, and the setters and offsets
     * below change this object in place.
     */
    public double x;
    public double y;
    public double z;

    protected Vector4Like() {
    }

    protected Vector4Like(final Vector4Like other) {
        this(other.x, other.y, other.z);
    }

    protected Vector4Like(final Coord3D coord) {
        this(coord.getX(), coord.getY(), coord.getZ());
    }

    /** A 2D coordinate lies in the z = 0 plane. */
    protected Vector4Like(final Coord2D coord) {
        this(coord.getX(), coord.getY(), 0);
    }

    protected Vector4Like(final double x, final double y, final double z) {
        this.x = x;
        this.y = y;
        this.z = z;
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

    /** Sets all three coordinates. */
    public void set(final double x, final double y, final double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Takes the coordinates of another tuple. */
    /** Sets one coordinate; the w axis is not held here. */
    public void set(final Axis axis, final double value) {
        switch (axis) {
            case X: x = value; break;
            case Y: y = value; break;
            case Z: z = value; break;
            default: throw new IllegalArgumentException("No coordinate " + axis);
        }
    }

    public void set(final Vector4Like other) {
        set(other.x, other.y, other.z);
    }

    /** Takes the coordinates of a 3D coordinate. */
    public void set(final Coord3D coord) {
        set(coord.getX(), coord.getY(), coord.getZ());
    }

    /** Takes x and y of a 2D coordinate and sets z to 0. */
    public void set(final Coord2D coord) {
        set(coord.getX(), coord.getY(), 0);
    }

    /** Same as {@link #set(Vector4Like)}. */
    public void setFrom(final Vector4Like other) {
        set(other);
    }

    /** Same as {@link #set(Coord3D)}. */
    public void setFrom(final Coord3D coord) {
        set(coord);
    }

    /** Takes x and y of a 2D coordinate and the given z. */
    public void setFrom(final Coord2D coord, final double z) {
        set(coord.getX(), coord.getY(), z);
    }

    /** Same as {@link #set(Vector4Like)}. */
    public void copyFrom(final Vector4Like other) {
        set(other);
    }

    /** Same as {@link #set(Coord3D)}. */
    public void copyFrom(final Coord3D coord) {
        set(coord);
    }

    /** Adds the coordinates of another tuple to this one. */
    public void translate(final Vector4Like offset) {
        // The point that offsetBy returns is dropped; only the change in place matters here.
        offsetBy(offset.x, offset.y, offset.z);
    }

    /** Adds the given values to the coordinates in place and returns the new position. */
    public Point3 offsetBy(final double dx, final double dy, final double dz) {
        x += dx;
        y += dy;
        z += dz;
        // The returned point is a separate snapshot; later changes to this tuple do not show in
        // it.
        return toPoint();
    }

    /** Subtracts the given values from the coordinates in place and returns the new position. */
    public Point3 subtractValues(final double dx, final double dy, final double dz) {
        // Example: on (5, 5, 5), subtractValues(1, 2, 3) leaves (4, 3, 2).
        return offsetBy(-dx, -dy, -dz);
    }

    /** Multiplies all coordinates by a factor in place and returns this tuple. */
    public Vector4Like scale(final double factor) {
        // Unlike Vector3D.scale, this changes the tuple itself and returns it for chaining.
        x *= factor;
        y *= factor;
        z *= factor;
        return this;
    }

    /** Returns an independent mutable copy of the coordinates. */
    public Point3D mutableCopy() {
        return new Point3D(x, y, z);
    }

    /** Returns an immutable point with the current coordinates. */
    public Point3 toPoint() {
        return new Point3Impl(x, y, z);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies the three doubles, so the clone is independent; a subclass with
        // object fields would share those. Cloneable is implemented, so no exception arises here.
        return super.clone();
    }
}
