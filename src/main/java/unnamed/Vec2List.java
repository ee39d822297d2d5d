package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Control polygon of plain (non-rational) points in the plane; every constructor fixes the basis
 * to the non-rational 2D basis.
 */
public class Vec2List extends PointList<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2> {

    /**
     * Creates a polygon of the points.
     *
     * @param items the points
     */
    public Vec2List(PlanePoint... items) {
        super(BasisFactory.NONRATIONAL_2D, items);
    }

    /**
     * Creates a polygon of a copy of the points.
     *
     * @param items the points
     */
    public Vec2List(Collection<? extends PlanePoint> items) {
        super(BasisFactory.NONRATIONAL_2D, items);
    }

    /**
     * Creates a polygon of a copy of the points.
     *
     * @param items the points
     */
    public Vec2List(ListLike<? extends PlanePoint> items) {
        // The points are copied into a new list, which the private constructor then keeps.
        this(toList(items), true);
    }

    /**
     * Private, so only lists built inside this class are kept without a copy.
     */
    private Vec2List(List<PlanePoint> items, boolean shared) {
        // Keeps the list itself, not a copy; the flag only tells this constructor apart.
        super(BasisFactory.NONRATIONAL_2D, items);
    }

    private static List<PlanePoint> toList(Iterable<? extends PlanePoint> items) {
        final List<PlanePoint> list = new ArrayList<>();
        items.forEach(list::add);
        return list;
    }

    @Override
    protected Vec2List withItems(List<PlanePoint> items) {
        // The given list is kept, so the caller must not change it afterwards.
        return new Vec2List(items, true);
    }

    @Override
    public Vec2List copy() {
        // A new list holds the same points, so adding or removing points in the copy leaves this
        // polygon unchanged.
        return new Vec2List(new ArrayList<>(items), true);
    }

    @Override
    public ControlPolygon copyAsPointCollection() {
        return copy();
    }
}
