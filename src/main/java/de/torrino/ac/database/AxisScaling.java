package de.torrino.ac.database;

import unnamed.Axis;
import unnamed.MutablePoint;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Vector3D;

/**
 * Maps DXF group codes of coordinates to their axis and puts single coordinates into points:
 * codes 10-19 (and 110, 210, 1010, ...) are x, 20-29 are y and 30-39 are z.
 */
public final class AxisScaling {
    private AxisScaling() {
    }

    /**
     * Returns the axis of a coordinate group code.
     *
     * @throws IllegalArgumentException if the code is no coordinate code
     */
    public static Axis getAxis(final int groupCode) {
        // The tens digit picks the axis: 21 / 10 % 10 = 2 gives Y, 1020 and 210 give 2 and 1, and
        // 5 gives 0 and throws.
        switch (groupCode / 10 % 10) {
            case 1:
                return Axis.X;
            case 2:
                return Axis.Y;
            case 3:
                return Axis.Z;
            default:
                throw new IllegalArgumentException("No coordinate group code: " + groupCode);
        }
    }

    /**
     * Returns the point with the coordinate of the group code replaced.
     */
    public static Point3 withCoordinate(final Point3 point, final int groupCode, final double value) {
        // The axis check runs first, so a code like 5 throws even when the point is null.
        return withCoordinate(point, getAxis(groupCode), value);
    }

    /**
     * Returns the point with one coordinate replaced; a missing point counts as the origin.
     */
    public static Point3 withCoordinate(final Point3 point, final Axis axis, final double value) {
        // With no point, the two other coordinates of the result are those of Point3.ORIGIN.
        return (point != null ? point : Point3.ORIGIN).withCoordinate(axis, value);
    }

    /**
     * Returns a new 2D point with the x or y coordinate of the group code replaced; a z code
     * leaves the point as it is.
     */
    public static PlanePoint withCoordinate(final PlanePoint point, final int groupCode, final double value) {
        final Axis axis = getAxis(groupCode);
        // A missing point counts as the origin, as in the 3D overloads.
        final PlanePoint p = point != null ? point : PlanePoint.ORIGIN;
        switch (axis) {
            case X:
                return new MutablePoint(value, p.getY());
            case Y:
                return new MutablePoint(p.getX(), value);
            // A z code has no place in a 2D point: the given point itself, or PlanePoint.ORIGIN
            // when none was given, comes back, not a new one.
            default:
                return p;
        }
    }

    /**
     * Returns a new point with the coordinate of the group code replaced.
     */
    public static Point3D withCoordinate(final Point3D point, final int groupCode, final double value) {
        return withCoordinate(point, getAxis(groupCode), value);
    }

    /**
     * Returns a new point with one coordinate replaced; the given point stays as it is.
     */
    public static Point3D withCoordinate(final Point3D point, final Axis axis, final double value) {
        // Copy before set, so the caller's point never changes.
        final Point3D result = point != null ? new Point3D(point) : new Point3D();
        result.set(axis, value);
        return result;
    }

    /**
     * Returns the vector with the coordinate of the group code replaced.
     */
    public static Vector3D withCoordinate(final Vector3D vector, final int groupCode, final double value) {
        return withCoordinate(vector, getAxis(groupCode), value);
    }

    /**
     * Returns the vector with one coordinate replaced; a missing vector counts as zero.
     */
    public static Vector3D withCoordinate(final Vector3D vector, final Axis axis, final double value) {
        // A null vector stands for zero; the result is built from Vector3D.of(0, 0, 0).
        return (vector != null ? vector : Vector3D.of(0, 0, 0)).withCoordinate(axis, value);
    }
}
