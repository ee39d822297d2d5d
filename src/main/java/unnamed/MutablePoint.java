/*
 * Represents a mutable 2D point whose x and y come from TupleLike and are changed in place by
 * translate, untranslate and the setters, while add, subtract, the getTranslated pair and
 * differenceTo leave it untouched and return new objects. Read as a homogeneous or 3D coordinate
 * it reports z as 0 and w as 1. Equality and hashing delegate to shared PlanePoint and Coord2D
 * helpers, so it compares with other plane points by coordinates.
 */
package unnamed;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * A mutable 2D point
 */
public class MutablePoint extends TupleLike implements PlanePoint, HomogeneousPoint, Serializable, Cloneable {

    /**
     * Adapters that turn a coordinate into a new MutablePoint and pass null through as null.
     */
    public static final ComposableFunction<MutablePoint, Coord2D> FROM_COORD_2D = coord ->  coord == null ? null : new MutablePoint(coord);
    public static final ComposableFunction<MutablePoint, Coord3D> FROM_COORD_3D = coord -> coord == null ? null : new MutablePoint(coord);

    public MutablePoint() {
    }

    public MutablePoint(final TupleLike coord) {
        super(coord);
    }

    public MutablePoint(final Coord2D coord) {
        super(coord);
    }

    public MutablePoint(final double x, final double y) {
        super(x, y);
    }

    public MutablePoint(final Point2D point) {
        this(point.getX(), point.getY());
    }

    public MutablePoint getTranslated(final MutableVector2 d) {
        // Works on a copy, so this point is unchanged; getUntranslated below does the same with
        // the opposite shift.
        final MutablePoint that = new MutablePoint(this);
        that.translate(d);
        return that;
    }

    public MutablePoint getUntranslated(final MutableVector2 d) {
        final MutablePoint that = new MutablePoint(this);
        that.untranslate(d);
        return that;
    }

    public MutableVector2 differenceTo(final MutablePoint p) {
        // Returns this point minus p as a fresh vector; neither point is modified.
        final MutableVector2 direction = new MutableVector2(this);
        direction.subtract(new MutableVector2(p));
        return direction;
    }

    @Override
    public Point2D toPoint2D() {
        return new Point2D.Double(x, y);
    }

    @Override
    public String toString() {
        return PlanePoint.formatPoint(this);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Returns a new PlanePointImpl and leaves this point unchanged.
     */
    @Override
    public PlanePoint add(final Vector2 o) {
        // Unlike translate, this builds a PlanePointImpl from the sums, e.g. (1, 2) plus (3, 4)
        // gives a new (4, 6).
        return new PlanePointImpl(x + o.getX(), y + o.getY());
    }

    @Override
    public PlanePoint subtract(final Vector2 pb) {
        return new PlanePointImpl(x - pb.getX(), y - pb.getY());
    }

    @Override
    public Vector2 vectorFrom(final PlanePoint pb) {
        // The vector points from pb to this point.
        return new Vector2Impl(x - pb.getX(), y - pb.getY());
    }

    @Override
    public double get(Axis axis) {
        switch (axis) {
            case X:
                return x;
            case Y:
                return y;
            // A plane point lies in z = 0 with weight 1, so Z and W report fixed values.
            case Z:
                return 0;
            case W:
                return 1;
        }
        // Reached only by an Axis constant not listed above.
        throw new IllegalArgumentException("coord is invalid: " + axis);
    }

    public void translate(final MutableVector2 d) {
        // Shifts in place by the vector's x and y; untranslate below subtracts them instead.
        this.offsetBy(d.x, d.y);
    }

    public void untranslate(final MutableVector2 d) {
        this.subtractValues(d.x, d.y);
    }

    @Override
    public boolean equals(Object o) { return PlanePoint.equalsPoint(this, o); }

    @Override
    public int hashCode() { return Coord2D.hash(this); }

    /**
     * Sets the x or y coordinate. A 2D point lies in the plane z = 0 with weight 1, so it has no
     * other coordinate to set and leaves them as they are.
     */
    public void set(final Axis axis, final double value) {
        if (axis == Axis.X || axis == Axis.Y) {
            setCoord(axis, value);
        }
    }

    /** Sets the coordinate of the axis, as {@link #setCoord(Axis, double)}. */
    public void setCoordinate(final Axis axis, final double value) {
        setCoord(axis, value);
    }

    /** Sets the x or y coordinate. */
    @Override
    public void setCoord(final Axis axis, final double value) {
        switch (axis) {
        case X:
            x = value;
            break;
        case Y:
            y = value;
            break;
        default:
            // Unlike set(Axis, double), which ignores Z and W, this rejects them.
            throw new IllegalArgumentException(String.format("Setting of coordinate %s is not allowed!", axis));
        }
    }

    /** Takes the x and y coordinates of the point. */
    @Override
    public void set(final Coord point) {
        set(point.get(Axis.X), point.get(Axis.Y));
    }
}
