package unnamed;

import java.io.Serializable;

/**
 * A 2D vector whose coordinates change in place, for offsets that are built up step by step.
 * {@link #normalize()}, {@link #scale(double)} and {@link #subtract(Vector2)} change this vector
 * and return it; the other operations return new vectors.
 */
public class MutableVector2 implements Vector2, Serializable {
    /**
     * Fixed so that serialized vectors stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /** The zero vector. */
    public static final Vector2 ZERO = new Vector2Impl(0, 0);

    /** The x coordinate. */
    public double x;
    /** The y coordinate. */
    public double y;

    /** Creates the zero vector. */
    public MutableVector2() {
    }

    /** Creates the vector of the coordinates. */
    public MutableVector2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** Copies the x and y coordinates. */
    public MutableVector2(Coord2D src) {
        this(src.getX(), src.getY());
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
    public void set(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** Takes the coordinates of the other one. */
    public void set(Coord2D src) {
        set(src.getX(), src.getY());
    }

    /** Sets one coordinate. */
    public void setCoordinate(Axis axis, double value) {
        switch (axis) {
        case X:
            x = value;
            break;
        case Y:
            y = value;
            break;
        default:
            // This vector has only two coordinates, so any axis other than X and Y is rejected.
            throw new IllegalArgumentException(String.format("Setting of coordinate %s is not allowed!", axis));
        }
    }

    /** Sets one coordinate. */
    public void setComponent(Axis axis, double value) {
        setCoordinate(axis, value);
    }

    /** Adds the offsets to this vector. */
    public void advanceBy(double dx, double dy) {
        x += dx;
        y += dy;
    }

    /** Adds the offsets to this vector. */
    public void advance(double dx, double dy) {
        advanceBy(dx, dy);
    }

    /** Makes this vector length 1 in the same direction; the zero vector stays zero. */
    @Override
    public MutableVector2 normalize() {
        final double len = length();
        // The zero vector is left as is; scaling it by 1 / 0 would turn its coordinates into NaN.
        if (len != 0) scale(1 / len);
        return this;
    }

    /** Multiplies this vector by the factor. */
    @Override
    public MutableVector2 scale(double factor) {
        // Changes this vector in place and returns it, so chained calls all act on the same
        // object.
        x *= factor;
        y *= factor;
        return this;
    }

    /** Subtracts the other vector from this one. */
    @Override
    public MutableVector2 subtract(Vector2 v) {
        x -= v.getX();
        y -= v.getY();
        return this;
    }

    /** Returns this vector times the factor as a new vector. */
    public Vector2 scaled(double factor) {
        return scaleBy(factor);
    }

    /** Returns the unsigned angle between this and the other vector, in degrees. */
    public double angleTo(MutableVector2 other) {
        // atan2 of the cross and dot products gives a signed angle, and abs makes it 0 to 180
        // degrees. Example: (1, 0) and (0, 1) give cross 1 and dot 0, so 90.
        return Math.toDegrees(Math.abs(Math.atan2(x * other.y - y * other.x, x * other.x + y * other.y)));
    }

    /** Returns an unchanging copy. */
    public Vector2 toVector() {
        // The coordinates are copied, so the result does not follow later changes to this vector.
        return new Vector2Impl(x, y);
    }

    @Override
    public boolean equals(Object o) {
        // Only another MutableVector2 can be equal, so a vector of another class with the same
        // coordinates is not.
        return o instanceof MutableVector2 && Coord2D.coordsEqual(this, o);
    }

    @Override
    public int hashCode() {
        // The hash follows the mutable coordinates; changing a vector used as a hash key breaks
        // lookups.
        return Coord2D.hash(this);
    }

    @Override
    public String toString() {
        return Vector2.formatVector(this);
    }

    /** Tells whether any coordinate is not 0. */
    public boolean isNonZero() {
        return !isZero();
    }
}
