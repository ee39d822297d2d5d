package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A control polygon kept in a list that can grow; the basis tells how its points are computed with.
 *
 * @param <P>  the type of the points
 * @param <MP> the type of the mutable homogeneous points
 * @param <D>  the type of the derivatives
 * @param <PE> the type of the evaluated points
 * @param <DE> the type of the evaluated derivatives
 */
public abstract class PointList<P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord>
        implements ControlPolygon<P, MP, D, PE, DE> {

    private final BasisFactory<P, MP, D, PE, DE> basis;

    /** The points of this polygon, in order. */
    protected final List<P> items;

    /** Creates a polygon of a copy of the points. */
    protected PointList(BasisFactory<P, MP, D, PE, DE> basis, Collection<? extends P> items) {
        // Copies the collection, so later changes to the argument do not reach this polygon.
        this(basis, new ArrayList<P>(items));
    }

    /** Creates a polygon of the points. */
    @SafeVarargs
    protected PointList(BasisFactory<P, MP, D, PE, DE> basis, P... items) {
        // Arrays.asList is wrapped in an ArrayList because the asList view has a fixed size and
        // add would throw.
        this(basis, new ArrayList<>(Arrays.asList(items)));
    }

    /** Creates a polygon that keeps the list itself, not a copy. */
    protected PointList(BasisFactory<P, MP, D, PE, DE> basis, List<P> items) {
        this.basis = basis;
        // The list is shared with the caller, so changes made through either side are seen by
        // both.
        this.items = items;
    }

    /** Creates an empty polygon with room for the given number of points. */
    protected PointList(BasisFactory<P, MP, D, PE, DE> basis, int initialCapacity) {
        // A negative capacity makes the ArrayList constructor throw IllegalArgumentException.
        this(basis, new ArrayList<P>(initialCapacity));
    }

    /** Returns a polygon of the same kind that keeps the given list. */
    protected abstract PointList<P, MP, D, PE, DE> withItems(List<P> items);

    @Override
    public abstract PointList<P, MP, D, PE, DE> copy();

    /** Returns a copy of this polygon as a plain collection of control points. */
    public abstract ControlPolygon copyAsPointCollection();

    /** Returns a copy of this polygon. */
    public PointList<P, MP, D, PE, DE> shallowCopy() {
        // Only the list is copied; the point objects are shared with this polygon.
        return withItems(new ArrayList<>(items));
    }

    @Override
    public BasisFactory<P, MP, D, PE, DE> getBasis() {
        return basis;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public P get(int index) {
        return items.get(index);
    }

    /** Appends a point at the end. */
    public void add(P point) {
        items.add(point);
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
