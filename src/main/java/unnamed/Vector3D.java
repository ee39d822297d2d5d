package unnamed;

/**
 * A direction or displacement in 3D space. Operations return new vectors and leave this one as it
 * is.
 */
public interface Vector3D extends Coord3D {
    /** The zero vector. */
    Vector3D ZERO = new Vector3(0, 0, 0);
    /** The vector with all coordinates 1. */
    Vector3D ONES = new Vector3(1, 1, 1);
    /** The vector with all coordinates NaN. */
    Vector3D NAN = new Vector3(Double.NaN, Double.NaN, Double.NaN);
    /** The unit vector along x. */
    Vector3D UNIT_X = new Vector3(1, 0, 0);
    /** The unit vector along y. */
    Vector3D UNIT_Y = new Vector3(0, 1, 0);
    /** The unit vector along z. */
    Vector3D UNIT_Z = new Vector3(0, 0, 1);
    /** The unit vector along negative x. */
    Vector3D NEG_UNIT_X = new Vector3(-1, 0, 0);
    /** The unit vector along negative y. */
    Vector3D NEG_UNIT_Y = new Vector3(0, -1, 0);
    /** The undefined vector, all coordinates NaN. */
    Vector3D UNDEFINED = NAN;
    /** The axis of surfaces of revolution, along z. */
    Vector3D REVOLUTION_AXIS = UNIT_Z;
    /** The unit vector along x. */
    Vector3D X_AXIS = UNIT_X;
    /** The unit vector along y. */
    Vector3D Y_AXIS = UNIT_Y;
    /** The unit vector along z. */
    Vector3D Z_AXIS = UNIT_Z;
    /** The unit vector along x. */
    Vector3D AXIS_X = UNIT_X;
    /** The unit vector along y. */
    Vector3D AXIS_Y = UNIT_Y;
    /** The unit vector along z. */
    Vector3D AXIS_Z = UNIT_Z;
    /** The upward direction, along z. */
    Vector3D UP = UNIT_Z;
    /** The default direction of axes and normals, along z. */
    Vector3D DEFAULT = UNIT_Z;
    /** The default normal of planar objects, along z. */
    Vector3D DEFAULT_NORMAL = UNIT_Z;
    /** The default direction of leaders and text, along x. */
    Vector3D DEFAULT_DIRECTION = UNIT_X;
    /** The scale factors that change nothing. */
    Vector3D UNIT_SCALE = ONES;
    /** The default axis direction, along z. */
    Vector3D DEFAULT_AXIS = UNIT_Z;

    /** Returns the vector of the coordinates. */
    static Vector3D of(double x, double y, double z) {
        return new Vector3(x, y, z);
    }

    /** Returns the squared length of the vector of the coordinates. */
    static double lengthSquaredOf(double x, double y, double z) {
        return x * x + y * y + z * z;
    }

    /** Formats the vector as {@code <x,y,z>}. */
    static String formatVector(Vector3D v) {
        // Doubles print in Java form, so (1, 2, 3) gives "<1.0,2.0,3.0>".
        return "<" + v.getX() + ',' + v.getY() + ',' + v.getZ() + '>';
    }

    /** Returns the coordinate of the axis; w is 0, as for a direction. */
    default double get(Axis axis) {
        // W and any other axis give 0; unlike withCoordinate, no axis throws here. A null axis
        // throws NullPointerException at the switch.
        switch (axis) {
        case X:
            return getX();
        case Y:
            return getY();
        case Z:
            return getZ();
        default:
            return 0;
        }
    }

    /** Returns this vector as a 3D coordinate. */
    default Coord3D toCoord3D() {
        // Returns this object itself, not a copy.
        return this;
    }

    /** Returns the length. */
    default double length() {
        return Math.sqrt(lengthSquared());
    }

    /** Returns the length. */
    default double magnitude() {
        return length();
    }

    /** Returns the squared length. */
    default double lengthSquared() {
        return lengthSquaredOf(getX(), getY(), getZ());
    }

    /** Tells whether all coordinates are exactly 0. */
    default boolean isZero() {
        // Compares exactly: -0.0 counts as zero, a tiny value does not, and NaN never does.
        return getX() == 0 && getY() == 0 && getZ() == 0;
    }

    /** Tells whether all coordinates are finite. */
    default boolean isValid() {
        return isFinite();
    }

    /** Returns the vector of length 1 in this direction; the zero vector stays zero. */
    default Vector3D normalize() {
        // Only an exact zero length gives ZERO; a very small vector is still scaled to length 1.
        // Unlike Vector2Impl, a vector already of length 1 is copied, not returned.
        final double d = lengthSquared();
        if (d == 0) return ZERO;
        // Example: (0, 3, 4) has d = 25, l = 0.2, giving (0, 0.6, 0.8).
        final double l = 1 / Math.sqrt(d);
        return new Vector3(getX() * l, getY() * l, getZ() * l);
    }

    /** Returns the vector of length 1 in this direction. */
    default Vector3D normalized() {
        return normalize();
    }

    /** Returns this vector times the factor. */
    default Vector3D scale(double factor) {
        return new Vector3(getX() * factor, getY() * factor, getZ() * factor);
    }

    /** Returns this vector times the factor. */
    default Vector3D scaled(double factor) {
        return scale(factor);
    }

    /** Returns this vector times the factor. */
    default Vector3D scaleBy(double factor) {
        return scale(factor);
    }

    /** Returns this vector times the factor. */
    default Vector3D times(double factor) {
        return scale(factor);
    }

    /** Returns this vector times the factor. */
    default Vector3D multiply(double factor) {
        return scale(factor);
    }

    /** Returns the sum of this and the other vector. */
    default Vector3D add(Vector3D v) {
        return new Vector3(getX() + v.getX(), getY() + v.getY(), getZ() + v.getZ());
    }

    /** Returns this minus the other vector. */
    default Vector3D subtract(Vector3D v) {
        return new Vector3(getX() - v.getX(), getY() - v.getY(), getZ() - v.getZ());
    }

    /** Returns this minus the other vector. */
    default Vector3D minus(Vector3D v) {
        return subtract(v);
    }

    /** Returns an unchanging copy. */
    default Vector3D toImmutable() {
        // Always builds a new Vector3, even if this already is one.
        return asVector3();
    }

    /** Returns the vector pointing the other way. */
    default Vector3D negate() {
        // Scaling by -1 turns 0 into -0.0, which isZero still counts as zero.
        return scale(-1);
    }

    /** Returns the dot product. */
    default double dot(Vector3D v) {
        return getX() * v.getX() + getY() * v.getY() + getZ() * v.getZ();
    }

    /** Returns the cross product, this × v. */
    default Vector3D cross(Vector3D v) {
        // Right-handed: UNIT_X × UNIT_Y gives UNIT_Z, and swapping the operands negates the
        // result.
        return new Vector3(
                getY() * v.getZ() - getZ() * v.getY(),
                getZ() * v.getX() - getX() * v.getZ(),
                getX() * v.getY() - getY() * v.getX());
    }

    /** Returns the vector with one coordinate replaced. */
    default Vector3D withCoordinate(Axis axis, double value) {
        switch (axis) {
        case X:
            return new Vector3(value, getY(), getZ());
        case Y:
            return new Vector3(getX(), value, getZ());
        case Z:
            return new Vector3(getX(), getY(), value);
        default:
            // W, or any axis other than x, y and z, cannot be set and throws.
            throw new IllegalArgumentException(String.format("Setting of coordinate %s is not allowed!", axis));
        }
    }

    /** Returns the vector with one coordinate replaced. */
    default Vector3D withComponent(Axis axis, double value) {
        return withCoordinate(axis, value);
    }

    /** Returns the x and y part. */
    default Vector2 toVector2() {
        // The z coordinate is dropped.
        return Vector2.of(getX(), getY());
    }

    /** Returns the point this vector leads to from the origin. */
    default Point3 toPoint() {
        // Gives a new Point3D on each call.
        return new Point3D(getX(), getY(), getZ());
    }

    /** Returns a {@link Vector3} of the same coordinates. */
    default Vector3 asVector3() {
        return new Vector3(getX(), getY(), getZ());
    }

    /** Returns an unchanging copy. */
    default Vector3D copy() {
        // Same as toImmutable: a new Vector3 on each call.
        return asVector3();
    }

    /**
     * Base of vector implementations: equality and text by coordinates.
     */
    abstract class AbstractVector3D implements Vector3D {
        @Override
        public boolean equals(Object o) {
            // Subclasses get coordinate equality with any Coord3D and the matching Coord3D hash;
            // override both or neither.
            return Coord3D.coordsEqual(this, o);
        }

        @Override
        public int hashCode() {
            return Coord3D.hash(this);
        }

        @Override
        public String toString() {
            return formatVector(this);
        }
    }
}
