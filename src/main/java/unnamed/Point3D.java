/*
 * Represents a mutable 3D point built on Vector4Like's x, y and z fields. translate, untranslate,
 * offsetBy, the add overload taking Coord3D and scaleBy change it in place, while getTranslated,
 * getUntranslated, the add and subtract overloads taking Vector3D and vectorFrom return new
 * objects. As a homogeneous point its weight reads as 1, and equality and hashing delegate to
 * Point3 and Coord3D helpers.
 */
package unnamed;

import java.io.Serializable;

public class Point3D extends Vector4Like implements Point3, HomogeneousPoint, Serializable {

    /**
     * Function adapters over the static factories below; both map null to null.
     */
    public static final ComposableFunction<Point3D, Coord3D> FROM_COORD_3D = Point3D::fromCoord3D;
    public static final ComposableFunction<Point3D, Coord2D> FROM_COORD_2D = Point3D::fromCoord2D;

    public static Point3D fromCoord2D(final Coord2D coord) {
        return coord != null ? new Point3D(coord) : null;
    }

    public static Point3D fromCoord3D(final Coord3D coord) {
        // Reads only x, y and z from the source coordinate.
        return coord != null ? new Point3D(coord.getX(), coord.getY(), coord.getZ()) : null;
    }

    // constructors

    public Point3D() {}

    public Point3D(final Vector4Like coord) {
        super(coord);
    }

    public Point3D(final Coord3D coord) {
        super(coord);
    }

    public Point3D(final Coord2D coord) {
        super(coord);
    }

    public Point3D(final double x, final double y, final double z) {
        super(x, y, z);
    }

    public Point3D getTranslated(final MutableVector3D p) {
        // Works on a copy, so this point is unchanged.
        final Point3D that = new Point3D(this);
        that.translate(p);
        return that;
    }

    public Point3D getUntranslated(final MutableVector3D p) {
        final Point3D that = new Point3D(this);
        that.untranslate(p);
        return that;
    }

    @Override
    public String toString() {
        return Point3.formatPoint(this);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public Point3 add(final Vector3D o) {
        // Returns a new point; the in-place variant is the add overload taking Coord3D.
        return new Point3Impl(x + o.getX(), y + o.getY(), z + o.getZ());
    }

    @Override
    public Point3 subtract(final Vector3D pb) {
        return new Point3Impl(x - pb.getX(), y - pb.getY(), z - pb.getZ());
    }

    @Override
    public Vector3D vectorFrom(final Point3 pb) {
        return new Vector3(x - pb.getX(), y - pb.getY(), z - pb.getZ());
    }

    @Override
    public double get(Axis axis) {
        switch(axis) {
            case X:
                return x;
            case Y:
                return y;
            case Z:
                return z;
            case W:
                // The weight is fixed at 1, as for any affine point.
                return 1;
        }
        // Reached only by an Axis constant not listed above.
        throw new IllegalArgumentException("coord is invalid: " + axis);
    }

    /** Adds the coordinates of the other tuple to this point in place. */
    public void add(final Coord3D offset) {
        offsetBy(offset.getX(), offset.getY(), offset.getZ());
    }

    /** Adds the given values to the coordinates in place and returns this point. */
    @Override
    public Point3D offsetBy(final double dx, final double dy, final double dz) {
        // Returning this lets shifts be chained, e.g. p.offsetBy(1, 0, 0).offsetBy(0, 2, 0) moves
        // p by (1, 2, 0).
        super.offsetBy(dx, dy, dz);
        return this;
    }

    public void translate(final MutableVector3D p) {
        this.offsetBy(p.x, p.y, p.z);
    }

    public void untranslate(final MutableVector3D p) {
        this.subtractValues(p.x, p.y, p.z);
    }

    public MutableVector3D differenceTo(final Point3D p3) {
        // Starts from this point's coordinates and subtracts p3's, giving the vector from p3 to
        // this point; neither point is changed.
        final MutableVector3D vector = new MutableVector3D(this);
        vector.subtractValues(p3.x, p3.y, p3.z);
        return vector;
    }

    @Override
    public boolean equals(Object o) { return Point3.equalsPoint(this, o); }

    @Override
    public int hashCode() { return Coord3D.hash(this); }

    /** Sets the x, y or z coordinate. */
    @Override
    public void setCoord(final Axis axis, final double value) {
        set(axis, value);
    }

    /** Takes the x, y and z coordinates of the point. */
    @Override
    public void set(final Coord point) {
        set(point.get(Axis.X), point.get(Axis.Y), point.get(Axis.Z));
    }

    /** Multiplies all coordinates by a factor in place. */
    public void scaleBy(final double factor) {
        // Multiplies x, y and z by the same factor, e.g. 0.5 turns (2, 4, 6) into (1, 2, 3).
        scale(factor);
    }
}
