package unnamed;

/**
 * A 2D vector whose coordinates change in place, for offsets that are built up step by step.
 */
public class Direction extends TupleLike {
    /** The zero vector. */
    public static final Vector2 ZERO = new Vector22(0, 0);

    /** Creates the zero vector. */
    public Direction() {
    }

    /** Creates the vector of the coordinates. */
    public Direction(double x, double y) {
        super(x, y);
    }

    /** Copies the x and y coordinates. */
    public Direction(Coord2D src) {
        super(src);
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
            throw new IllegalArgumentException(String.format("Setting of coordinate %s is not allowed!", axis));
        }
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

    /** Returns the length. */
    public double length() {
        return Math.sqrt(x * x + y * y);
    }

    /** Tells whether both coordinates are exactly 0. */
    public boolean isZero() {
        return x == 0 && y == 0;
    }

    /** Makes this vector length 1 in the same direction; the zero vector stays zero. */
    public Direction normalize() {
        final double len = length();
        if (len != 0) scale(1 / len);
        return this;
    }

    /** Returns the dot product with the vector. */
    public double dot(Coord2D v) {
        return x * v.getX() + y * v.getY();
    }

    /** Returns this vector times the factor as a new vector. */
    public Vector2 scaleBy(double factor) {
        return new Vector22(x * factor, y * factor);
    }

    /** Returns an unchanging copy. */
    public Vector2 toVector() {
        return new Vector22(x, y);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Direction && Coord2D.coordsEqual(this, o);
    }

    @Override
    public int hashCode() {
        return Coord2D.hash(this);
    }

    @Override
    public String toString() {
        return "<" + x + ',' + y + '>';
    }

    /** Subtracts the other vector from this one. */
    public Direction subtract(Coord2D v) {
        x -= v.getX();
        y -= v.getY();
        return this;
    }

    /** Returns this vector times the factor as a new vector. */
    public Vector2 scaled(double factor) {
        return scaleBy(factor);
    }

    /** Returns the unsigned angle between this and the other vector, in degrees. */
    public double angleTo(Direction other) {
        return Math.toDegrees(Math.abs(Math.atan2(x * other.y - y * other.x, x * other.x + y * other.y)));
    }

    /** Sets one coordinate. */
    public void setComponent(Axis axis, double value) {
        setCoordinate(axis, value);
    }
}
