package unnamed;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An axis-aligned rectangle in the plane, given by its corners with the smallest and the largest
 * coordinates. A rectangle without points has undefined (NaN) corners and is not valid.
 */
public interface BoundingBox {
    /** The rectangle without points. */
    BoundingBox EMPTY = new BoundingBox() {
        @Override
        public PlanePoint getMin() {
            return PlanePoint.UNDEFINED;
        }

        @Override
        public PlanePoint getMax() {
            return PlanePoint.UNDEFINED;
        }

        @Override
        public String toString() {
            return "{EMPTY}";
        }
    };

    /** Returns the rectangle spanned by the two intervals, x first. */
    static BoundingBox of(RealInterval x, RealInterval y) {
        // Lower bounds form the min corner and upper bounds the max corner.
        return new SimpleBounds2D(x.getLowerBound(), y.getLowerBound(), x.getUpperBound(), y.getUpperBound());
    }

    /** Returns the corner with the smallest coordinates. */
    PlanePoint getMin();

    /** Returns the corner with the largest coordinates. */
    PlanePoint getMax();

    /** Returns the extent along x. */
    default double width() {
        // NaN for EMPTY, and negative when min exceeds max.
        return getMax().getX() - getMin().getX();
    }

    /** Returns the extent along y. */
    default double height() {
        return getMax().getY() - getMin().getY();
    }

    /** Maps a point of the unit square into this rectangle: (0, 0) to the min corner, (1, 1) to the max corner. */
    default PlanePoint mapPoint(PlanePoint unit) {
        // For example, with min (2, 4), max (6, 8) and unit (0.5, 0.25), the result is (4, 5).
        return new PlanePointImpl(getMin().getX() + unit.getX() * width(), getMin().getY() + unit.getY() * height());
    }

    /** Returns the middle of the top edge. */
    default PlanePoint getTopPoint() {
        // Top means the largest y.
        return mapPoint(new PlanePointImpl(0.5, 1));
    }

    /** Returns the centre of the rectangle. */
    default PlanePoint getMiddlePoint() {
        return mapPoint(new PlanePointImpl(0.5, 0.5));
    }

    /** Returns the middle of the bottom edge. */
    default PlanePoint getBottomPoint() {
        return mapPoint(new PlanePointImpl(0.5, 0));
    }

    /** Tells whether the rectangle has finite, ordered corners. */
    default boolean isValid() {
        final PlanePoint min = getMin();
        final PlanePoint max = getMax();
        // Comparisons with NaN are false, so EMPTY is never valid. A box whose min equals its max
        // is valid.
        return min.isFinite() && max.isFinite() && min.getX() <= max.getX() && min.getY() <= max.getY();
    }

    /** Tells whether the rectangle has finite, ordered corners. */
    default boolean isBounded() {
        return isValid();
    }

    /** Tells whether the rectangle holds no point. */
    default boolean isEmpty() {
        // Reversed boxes count as empty, while a single valid point does not.
        return !isValid();
    }

    /** Returns this rectangle as bounds. */
    default BoundingBox asBounds() {
        return this;
    }

    /** Returns the smallest x. */
    default double getMinX() {
        return getMin().getX();
    }

    /** Returns the smallest y. */
    default double getMinY() {
        return getMin().getY();
    }

    /** Returns the largest x. */
    default double getMaxX() {
        return getMax().getX();
    }

    /** Returns the largest y. */
    default double getMaxY() {
        return getMax().getY();
    }

    /** Returns the width. */
    default double getWidth() {
        return getMaxX() - getMinX();
    }

    /** Returns the height. */
    default double getHeight() {
        return getMaxY() - getMinY();
    }

    /** Returns the width and height as a vector. */
    default Vector2 getSize() {
        return new Vector2Impl(getWidth(), getHeight());
    }

    /** Returns the diagonal from the smallest to the largest corner. */
    default Vector2 getDiagonal() {
        return getSize();
    }

    /** Returns the larger of the width and the height. */
    default double largestExtent() {
        return Math.max(getWidth(), getHeight());
    }

    /** Returns the length of the diagonal. */
    default double getExtent() {
        // For example, a box 3 wide and 4 high gives 5.
        return getDiagonal().length();
    }

    /** Returns half the length of the diagonal. */
    default double getRadius() {
        // For example, 2.5 for a box 3 wide and 4 high.
        return getExtent() / 2;
    }

    /** Returns the center. */
    default PlanePoint getCenter() {
        return new PlanePointImpl((getMinX() + getMaxX()) / 2, (getMinY() + getMaxY()) / 2);
    }

    /** Returns the corner with the largest coordinates. */
    default PlanePoint getCorner() {
        // The max corner, not the min.
        return getMax();
    }

    /** Returns the range of x. */
    default RealInterval getXInterval() {
        return RealInterval.of(getMinX(), getMaxX());
    }

    /** Returns the range of y. */
    default RealInterval getYInterval() {
        return RealInterval.of(getMinY(), getMaxY());
    }

    /** Returns the range of the first parameter, x. */
    default RealInterval getUInterval() {
        return getXInterval();
    }

    /** Returns the range of the second parameter, y. */
    default RealInterval getVInterval() {
        return getYInterval();
    }

    /** Returns the four corners counterclockwise from the smallest; none when not valid. */
    default List<PlanePoint> corners() {
        if (!isValid()) return Collections.emptyList();
        // The order is counterclockwise with y pointing up, and clockwise on a y-down screen.
        return Arrays.asList(getMin(), new PlanePointImpl(getMaxX(), getMinY()), getMax(), new PlanePointImpl(getMinX(), getMaxY()));
    }

    /** Returns the rectangle as an AWT rectangle. */
    default Rectangle2D toRectangle2D() {
        // Rectangle2D takes the origin, width and height, not two corners. An invalid box gives
        // NaN or negative sizes.
        return new Rectangle2D.Double(getMinX(), getMinY(), getWidth(), getHeight());
    }

    /** Returns the rectangle as an AWT rectangle. */
    default Rectangle2D toRectangle() {
        return toRectangle2D();
    }

    /** Returns a rectangle of the same corners that never changes. */
    default BoundingBox copy() {
        // Every invalid box, reversed ones included, copies to EMPTY, so its corners are lost.
        return isValid() ? new SimpleBounds2D(getMin(), getMax()) : EMPTY;
    }

    /** Returns this rectangle as a box in the plane z = 0. */
    default Bounds3D toAttributeSet() {
        // Invalid boxes give Bounds3D.EMPTY.
        return isValid() ? Bounds3D.of(getMin().toPoint3(), getMax().toPoint3()) : Bounds3D.EMPTY;
    }

    /** Returns this rectangle as a box in the plane z = 0. */
    default Bounds3D toAttributes() {
        return toAttributeSet();
    }
}
