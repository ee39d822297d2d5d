package unnamed;

/**
 * Builds a point of a control polygon: starts at one control point and adds scaled points of the
 * same basis to it.
 */
public final class ControlBuilder<P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord> {
    private final BasisFactory<P, MP, D, PE, DE> basis;
    private final MP sum;

    /** Starts at the given point of the basis. */
    public ControlBuilder(BasisFactory<P, MP, D, PE, DE> basis, P start) {
        this.basis = basis;
        // The running sum starts as the mutable form of the start point, and scaled points of the
        // same basis are added onto it.
        this.sum = basis.toMutableFromPoint(start);
    }
}
