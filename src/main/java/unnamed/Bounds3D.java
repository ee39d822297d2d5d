package unnamed;

/**
 * An axis-aligned box in 3D space, given by its corners with the smallest and the largest
 * coordinates. A box without points has undefined (NaN) corners and is not valid.
 */
public interface Bounds3D {
    /** The box without points. */
    Bounds3D EMPTY = of(Point3.UNDEFINED, Point3.UNDEFINED);

    /** Returns the box of the two corners, which must be ordered. */
    static Bounds3D of(Point3 min, Point3 max) {
        // The corners are taken once, here, and getMin and getMax hand back these same two objects
        // on every call.
        final Point3 lo = min.copy();
        final Point3 hi = max.copy();
        return new Bounds3D() {
            @Override
            public Point3 getMin() {
                return lo;
            }

            @Override
            public Point3 getMax() {
                return hi;
            }

            @Override
            public String toString() {
                return "[" + lo + " - " + hi + "]";
            }
        };
    }

    /** Returns the corner with the smallest coordinates. */
    Point3 getMin();

    /** Returns the corner with the largest coordinates. */
    Point3 getMax();

    /** Tells whether the box has finite, ordered corners. */
    default boolean isValid() {
        final Point3 min = getMin();
        final Point3 max = getMax();
        // The finiteness test is what makes EMPTY invalid, because its NaN corners are not finite.
        // Any axis with min above max is also invalid, for example min (0, 0, 0) with max (1, -1,
        // 0).
        return min.isFinite() && max.isFinite()
                && min.getX() <= max.getX() && min.getY() <= max.getY() && min.getZ() <= max.getZ();
    }

    /** Tells whether the box has finite, ordered corners. */
    default boolean hasBounds() {
        return isValid();
    }

    /** Tells whether the box has finite, ordered corners. */
    default boolean isDefined() {
        return isValid();
    }

    /** Tells whether the box is aligned to the coordinate axes, which it always is. */
    default boolean isAxisAligned() {
        return true;
    }

    /** Returns the rotation of the box about z in radians: none, as the box is axis-aligned. */
    default double getRotation() {
        return 0.0;
    }

    /** Returns the smallest x. */
    default double getMinX() {
        return getMin().getX();
    }

    /** Returns the smallest y. */
    default double getMinY() {
        return getMin().getY();
    }

    /** Returns the smallest z. */
    default double getMinZ() {
        return getMin().getZ();
    }

    /** Returns the largest x. */
    default double getMaxX() {
        return getMax().getX();
    }

    /** Returns the largest y. */
    default double getMaxY() {
        return getMax().getY();
    }

    /** Returns the largest z. */
    default double getMaxZ() {
        return getMax().getZ();
    }

    /** Returns the width along x. */
    default double getWidthX() {
        // Widths are computed without checking validity. EMPTY gives NaN, and an unordered box
        // gives a negative width.
        return getMaxX() - getMinX();
    }

    /** Returns the width along y. */
    default double getWidthY() {
        return getMaxY() - getMinY();
    }

    /** Returns the width along z. */
    default double getWidthZ() {
        return getMaxZ() - getMinZ();
    }

    /** Returns the size of the box as one number: the length of its diagonal. */
    default double norm() {
        return getDiagonal();
    }

    /** Returns the extent along x. */
    default double getSizeX() {
        return getWidthX();
    }

    /** Returns the extent along y. */
    default double getSizeY() {
        return getWidthY();
    }

    /** Returns the extent along z. */
    default double getSizeZ() {
        return getWidthZ();
    }

    /** Returns the corner with the smallest coordinates. */
    default Point3 getMinimum() {
        return getMin();
    }

    /** Returns the corner with the largest coordinates. */
    default Point3 getMaximum() {
        return getMax();
    }

    /** Tells whether the box holds no point. */
    default boolean isEmpty() {
        return !isValid();
    }

    /** Tells whether the box holds points and is more than one point. */
    default boolean hasExtent() {
        // A box holding a single point is valid but has no extent. With min equal to max, all
        // three widths are 0, so this returns false.
        return isValid() && (getWidthX() > 0 || getWidthY() > 0 || getWidthZ() > 0);
    }

    /** Returns the widths along the axes. */
    default Vector3D getSize() {
        // For min (0, 2, 4) and max (2, 6, 4) the size is (2, 4, 0).
        return new Vector3(getWidthX(), getWidthY(), getWidthZ());
    }

    /** Returns the widths along the axes. */
    default Vector3D getBounds() {
        return getSize();
    }

    /** Returns the widths along the axes. */
    default Vector3D getExtent() {
        return getSize();
    }

    /** Returns the length of the diagonal. */
    default double getDiagonal() {
        // For widths 3, 4 and 0 the diagonal is 5.
        return getSize().length();
    }

    /** Returns the center. */
    default Point3 getCenter() {
        // For min (0, 2, 4) and max (2, 6, 4) the center is (1, 4, 4).
        return new Point3Impl((getMinX() + getMaxX()) / 2, (getMinY() + getMaxY()) / 2, (getMinZ() + getMaxZ()) / 2);
    }

    /** Returns the corner with the smallest coordinates. */
    default Point3 getOrigin() {
        return getMin();
    }

    /** Returns the corner with the smallest coordinates. */
    default Point3 getLower() {
        return getMin();
    }

    /** Returns the corner with the largest coordinates. */
    default Point3 getUpper() {
        return getMax();
    }

    /** Returns the corner with the smallest coordinates. */
    default Point3 getBoundsMin() {
        return getMin();
    }

    /** Returns the corner with the largest coordinates. */
    default Point3 getBoundsMax() {
        return getMax();
    }

    /**
     * Tells whether the set stands for a segment from {@link #getStart()} to {@link #getEnd()}; a
     * plain box does not.
     */
    default boolean isSegment() {
        // Bounds3DBuilder overrides this and getStart and getEnd with the points it actually took.
        return false;
    }

    /** Returns the corner with the smallest coordinates. */
    default Point3 getStart() {
        return getMin();
    }

    /** Returns the corner with the largest coordinates. */
    default Point3 getEnd() {
        return getMax();
    }

    /** Returns a box of the same corners that never changes. */
    default Bounds3D copy() {
        // Going through of() fixes the current corners. A Bounds3DBuilder builds new corner points
        // on each getMin and getMax, so later additions to it do not reach this result.
        return of(getMin(), getMax());
    }

    /** Returns a box of the same corners that never changes, even when this one is still growing. */
    default Bounds3D toImmutable() {
        return copy();
    }

    /** Tells whether the box holds any point. */
    default boolean hasPoints() {
        return isValid();
    }

    /** Returns the corner with the smallest coordinates. */
    default Point3 start() {
        return getMin();
    }

    /** Returns the corner with the largest coordinates. */
    default Point3 end() {
        return getMax();
    }

    /** Returns the smallest x. */
    default double minX() {
        return getMinX();
    }

    /** Returns the smallest y. */
    default double minY() {
        return getMinY();
    }

    /** Returns the smallest z. */
    default double minZ() {
        return getMinZ();
    }

    /** Returns the center. */
    default Point3 center() {
        return getCenter();
    }

    /** Returns the largest of the widths along the axes. */
    default double largestSide() {
        // Math.max returns NaN when any argument is NaN, so EMPTY gives NaN here, not 0.
        return Math.max(getWidthX(), Math.max(getWidthY(), getWidthZ()));
    }
}
