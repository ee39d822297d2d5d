package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Control polygon of plain (non-rational) points in space; every constructor fixes the basis to the
 * non-rational 3D basis.
 */
public class Vec3List extends PointList<Point3, Point3D, Vector3D, Point3, Vector3D> {

    /**
     * Creates a polygon of the points.
     *
     * @param items the points
     */
    public Vec3List(Point3... items) {
        super(BasisFactory.NONRATIONAL_3D, items);
    }

    /**
     * Creates a polygon of a copy of the points.
     *
     * @param items the points
     */
    public Vec3List(Collection<? extends Point3> items) {
        super(BasisFactory.NONRATIONAL_3D, items);
    }

    /**
     * Creates a polygon of a copy of the points.
     *
     * @param items the points
     */
    public Vec3List(ListLike<? extends Point3> items) {
        // Goes through the one-argument Collection constructor with a read-only view, not through
        // the private constructor that keeps its list.
        this(items.asUnmodifiableList());
    }

    /**
     * Creates a polygon of a copy of the points.
     *
     * @param items the points
     */
    public Vec3List(Countable<? extends Point3> items) {
        // The points are copied into a new list, which the private constructor then keeps.
        this(toList(items), true);
    }

    private Vec3List(List<Point3> items, boolean shared) {
        // Keeps the list itself, not a copy; the flag only tells this constructor apart.
        super(BasisFactory.NONRATIONAL_3D, items);
    }

    private static List<Point3> toList(Iterable<? extends Point3> items) {
        final List<Point3> list = new ArrayList<>();
        items.forEach(list::add);
        return list;
    }

    @Override
    protected Vec3List withItems(List<Point3> items) {
        // The given list is kept, so the caller must not change it afterwards.
        return new Vec3List(items, true);
    }

    @Override
    public Vec3List copy() {
        // A new list holds the same points, so adding or removing points in the copy leaves this
        // polygon unchanged.
        return new Vec3List(new ArrayList<>(items), true);
    }

    @Override
    public ControlPolygon copyAsPointCollection() {
        return copy();
    }
}
