package unnamed;

public class VectorSurface
        extends ControlPointGrid<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3> {
    /**
     * Creates a new VectorSurface.
     *
     * @param countu count in u direction
     * @param countv count in v direction
     */
    public VectorSurface(int countu, int countv) {
        // Surface grid of countu by countv vectors using the 3D basis.
        super(BasisFactory.RATIONAL_3D, countu, countv);
    }
}
