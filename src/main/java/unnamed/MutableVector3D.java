package unnamed;

/**
 * A 3D vector whose coordinates change in place: {@link #normalize()}, {@link #scale(double)} and
 * {@link #add(Vector3D)} modify this vector and return it, while the other operations return new
 * vectors.
 */
public class MutableVector3D extends Vector4Like implements Vector3D {
    /** The unit vector along x. */
    public static final Vector3D X_AXIS = Vector3D.UNIT_X;
    /** The unit vector along y. */
    public static final Vector3D Y_AXIS = Vector3D.UNIT_Y;
    /** The unit vector along z. */
    public static final Vector3D Z_AXIS = Vector3D.UNIT_Z;

    /** Creates the zero vector. */
    public MutableVector3D() {
    }

    /** Creates a vector of the coordinates. */
    public MutableVector3D(double x, double y, double z) {
        super(x, y, z);
    }

    /** Copies the coordinates of a 3D coordinate. */
    public MutableVector3D(Coord3D src) {
        super(src);
    }

    /** Copies a 2D coordinate, with z = 0. */
    public MutableVector3D(Coord2D src) {
        super(src);
    }

    /** Sets one coordinate. */
    public void set(Axis axis, double value) {
        switch (axis) {
        case X:
            x = value;
            break;
        case Y:
            y = value;
            break;
        case Z:
            z = value;
            break;
        default:
            // Any axis other than X, Y and Z is rejected.
            throw new IllegalArgumentException(String.format("Setting of coordinate %s is not allowed!", axis));
        }
    }

    /** Sets one coordinate. */
    public void setCoordinate(Axis axis, double value) {
        set(axis, value);
    }

    /** Sets one coordinate. */
    public void setComponent(Axis axis, double value) {
        set(axis, value);
    }

    /** Makes this vector length 1 in the same direction; the zero vector stays zero. */
    @Override
    public MutableVector3D normalize() {
        final double len = length();
        // The zero vector stays zero instead of becoming NaN through division by 0.
        if (len != 0) scaleInPlace(1 / len);
        return this;
    }

    /** Returns a new vector of length 1 in this direction. */
    @Override
    public Vector3D normalized() {
        // Normalizes a copy, so this vector is unchanged; a zero vector gives a zero copy.
        return new MutableVector3D(this).normalize();
    }

    /** Multiplies this vector by the factor. */
    @Override
    public MutableVector3D scale(double factor) {
        // Scales in place and returns this vector, not a new one; use times or scaledBy for a new
        // vector.
        return scaleInPlace(factor);
    }

    /** Multiplies this vector by the factor. */
    public MutableVector3D scaleInPlace(double factor) {
        x *= factor;
        y *= factor;
        z *= factor;
        return this;
    }

    /** Multiplies x and y by the factor. */
    public MutableVector3D scaleXY(double factor) {
        // z is left unchanged. Example: (1, 2, 3) with factor 2 becomes (2, 4, 3).
        x *= factor;
        y *= factor;
        return this;
    }

    /** Adds the other vector to this one. */
    @Override
    public MutableVector3D add(Vector3D v) {
        // Changes this vector; plus leaves it unchanged and returns a new vector.
        return addInPlace(v);
    }

    /** Adds the other vector to this one. */
    public MutableVector3D addInPlace(Vector3D v) {
        x += v.getX();
        y += v.getY();
        z += v.getZ();
        return this;
    }

    /** Adds the value to z. */
    public MutableVector3D offsetZ(double dz) {
        z += dz;
        return this;
    }

    /** Returns the cross product this × v as a new vector. */
    @Override
    public MutableVector3D cross(Vector3D v) {
        // Wraps the result of the interface's default cross product in a new mutable vector.
        return new MutableVector3D(Vector3D.super.cross(v));
    }

    /** Returns this vector times the factor as a new vector. */
    @Override
    public MutableVector3D times(double factor) {
        return new MutableVector3D(x * factor, y * factor, z * factor);
    }

    /** Returns this vector times the factor as a new vector. */
    public MutableVector3D scaledBy(double factor) {
        return times(factor);
    }

    /** Returns the sum of this and the other vector as a new vector. */
    public MutableVector3D plus(Vector3D v) {
        return new MutableVector3D(x + v.getX(), y + v.getY(), z + v.getZ());
    }

    /** Tells whether any coordinate is not 0. */
    public boolean isNonZero() {
        return !isZero();
    }

    /** Returns the distance between the tips of this and the other vector. */
    public double distance(Vector3D v) {
        // Example: (1, 2, 3) and (1, 5, 7) differ by (0, 3, 4), so the distance is 5.
        return Math.sqrt(Vector3D.lengthSquaredOf(x - v.getX(), y - v.getY(), z - v.getZ()));
    }

    /** Returns an unchanging copy. */
    public Vector3D toVector() {
        // The coordinates are copied, so the result does not follow later changes to this vector.
        return new Vector3(x, y, z);
    }

    @Override
    public Vector3D copy() {
        return new MutableVector3D(this);
    }

    @Override
    public boolean equals(Object o) {
        // There is no class check here; which objects count as equal is left to
        // Coord3D.coordsEqual.
        return Coord3D.coordsEqual(this, o);
    }

    @Override
    public int hashCode() {
        // The hash follows the mutable coordinates; changing a vector used as a hash key breaks
        // lookups.
        return Coord3D.hash(this);
    }

    @Override
    public String toString() {
        return Vector3D.formatVector(this);
    }
}
