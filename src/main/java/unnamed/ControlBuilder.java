package unnamed;

/**
 * Builds a point of a control polygon: starts at one control point and adds scaled points of the
 * same basis to it.
 */
public final class ControlBuilder<P extends Point2, MP extends HomogeneousPoint, D extends Point2, PE extends Point2, DE extends Point2> {
    private final BasisFactory<P, MP, D, PE, DE> basis;
    private final MP sum;

    /** Starts at the given point of the basis. */
    public ControlBuilder(BasisFactory<P, MP, D, PE, DE> basis, P start) {
        this.basis = basis;
        this.sum = basis.toMutableFromPoint(start);
    }
}
