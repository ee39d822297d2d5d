package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A control polygon of its own list of points, such as a part or a transformed copy of another
 * polygon.
 *
 * @param <P>  the type of the points
 * @param <MP> the type of the mutable homogeneous points
 * @param <D>  the type of the derivatives
 * @param <PE> the type of the evaluated points
 * @param <DE> the type of the evaluated derivatives
 */
public class SubPolygon<P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord>
        extends PointList<P, MP, D, PE, DE> {

    /** Creates a polygon of the points in the basis. */
    public SubPolygon(BasisFactory<P, MP, ?, ?, ?> basis, Iterable<? extends P> points) {
        // 16 is only the starting capacity; the list grows for more points.
        this(basis, 16, points);
    }

    /** Creates a polygon of the points in the basis. */
    @SafeVarargs
    public SubPolygon(BasisFactory<P, MP, ?, ?, ?> basis, P... points) {
        // The points are copied into a new list, so later changes to the array aren't seen.
        this(basis, points.length, Arrays.asList(points));
    }

    /** Creates a polygon of the points in the basis, with room for the given number of points. */
    @SuppressWarnings("unchecked")
    public SubPolygon(BasisFactory<P, MP, ?, ?, ?> basis, int capacity, Iterable<? extends P> points) {
        // The unchecked cast lets a basis with other derivative types stand in for D, PE and DE.
        super((BasisFactory<P, MP, D, PE, DE>) basis, new ArrayList<P>(capacity));
        for (P point : points) {
            items.add(point);
        }
    }

    /** Creates a copy of the polygon. */
    public SubPolygon(ControlPolygon<P, MP, D, PE, DE> source) {
        this(source.getBasis(), source.size(), source);
    }

    /**
     * Takes the list as it is, without copying; withItems and copy rely on this.
     */
    private SubPolygon(List<P> items, BasisFactory<P, MP, D, PE, DE> basis) {
        super(basis, items);
    }

    @Override
    protected SubPolygon<P, MP, D, PE, DE> withItems(List<P> items) {
        return new SubPolygon<>(items, getBasis());
    }

    @Override
    public SubPolygon<P, MP, D, PE, DE> copy() {
        // A new list is made, but the points in it are shared with this polygon.
        return new SubPolygon<>(new ArrayList<>(items), getBasis());
    }

    @Override
    public ControlPolygon copyAsPointCollection() {
        return copy();
    }
}
