package unnamed;

import java.util.Collection;
import java.util.List;

/**
 * Polygon of 2D points; every constructor fixes the basis to the 2D basis.
 */
public class PointPolygon extends PointList<HomogeneousPoint2, MutableHomogeneousPoint3D, HomogeneousPoint2, PlanePoint, Vector2> {

    /**
     * Creates a PointPolygon
     *
     * @param items collection of items
     */
    public PointPolygon(Collection<? extends HomogeneousPoint2> items) {
        super(BasisFactory.RATIONAL_2D, items);
    }

    /**
     * Creates a PointPolygon
     *
     * @param items array of items
     */
    public PointPolygon(HomogeneousPoint2... items) {
        super(BasisFactory.RATIONAL_2D, items);
    }

    /**
     * Creates a PointPolygon from the given list.
     * <p>
     * <b>Used by {@link #withItems(List)}.</b>
     *
     * @param items list of items
     */
    private PointPolygon(List<HomogeneousPoint2> items) {
        // Private so the list overload is reached only through withItems, not from public callers.
        super(BasisFactory.RATIONAL_2D, items);
    }

    /**
     * Creates a PointPolygon
     *
     * @param initialCapacity initial capacity
     */
    public PointPolygon(int initialCapacity) {
        super(BasisFactory.RATIONAL_2D, initialCapacity);
    }

    @Override
    protected PointPolygon withItems(List<HomogeneousPoint2> items) {
        return new PointPolygon(items);
    }

    @Override
    public PointPolygon copy() {
        // The cast selects the collection constructor rather than the private list one.
        return new PointPolygon((Collection<HomogeneousPoint2>) items);
    }

    @Override
    public ControlPolygon copyAsPointCollection() {
        // Returns a fresh polygon, so changes to the result do not touch this one.
        return this.copy();
    }
}
