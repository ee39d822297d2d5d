package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A control polygon whose points can be replaced by index.
 *
 * @param <P>  the type of the points
 * @param <MP> the type of the mutable homogeneous points
 * @param <D>  the type of the derivatives
 * @param <PE> the type of the evaluated points
 * @param <DE> the type of the evaluated derivatives
 */
public interface MutableControlPolygon<P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord>
        extends ControlPolygon<P, MP, D, PE, DE> {

    /** Replaces the point at the index. */
    void set(int index, P point);

    /** Returns a polygon of {@code size} zero points of the basis. */
    static <P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord>
    MutableControlPolygon<P, MP, D, PE, DE> of(BasisFactory<P, MP, D, PE, DE> basis, int size) {
        // nCopies repeats one zero point object in every slot. The ArrayList copy makes the list
        // writable, and set replaces a slot rather than changing the shared point.
        return of(basis, new ArrayList<>(Collections.nCopies(size, basis.newZeroPoint())));
    }

    /** Returns a polygon that keeps the given list. */
    private static <P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord>
    MutableControlPolygon<P, MP, D, PE, DE> of(BasisFactory<P, MP, D, PE, DE> basis, List<P> points) {
        // The polygon keeps this list itself, not a copy, so set writes straight into it.
        return new MutableControlPolygon<>() {
            @Override
            public void set(int index, P point) {
                points.set(index, point);
            }

            @Override
            public BasisFactory<P, MP, D, PE, DE> getBasis() {
                return basis;
            }

            @Override
            public ControlPolygon<P, MP, D, PE, DE> copy() {
                // The copy gets its own list, so set on either polygon leaves the other unchanged;
                // the point objects themselves are shared.
                return of(basis, new ArrayList<>(points));
            }

            @Override
            public int size() {
                return points.size();
            }

            @Override
            public P get(int index) {
                return points.get(index);
            }
        };
    }
}
