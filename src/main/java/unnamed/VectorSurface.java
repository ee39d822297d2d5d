package unnamed;

public class VectorSurface
        extends ControlPointGrid<DV, MutableHomogeneousPoint4D, DV> {
    /**
     * Creates a new VectorSurface.
     *
     * @param countu count in u direction
     * @param countv count in v direction
     */
    public VectorSurface(int countu, int countv) {
        // Surface grid of countu by countv vectors using the 3D basis.
        super(BasisFactory.BASIS_3D, countu, countv);
    }
}
