package unnamed;

/**
 * A read-only view of homogeneous coordinates: every read goes to the source, so later changes of
 * the source show through. {@link #copy()} takes a snapshot.
 */
public class HomogeneousPoint3View extends HomogeneousPoint3.AbstractPoint3 {
    private static final long serialVersionUID = 1L;

    /**
     * The source is kept by reference, so every getter reads its current value. A null source
     * makes every getter throw.
     */
    private final Coord4D source;

    /** Creates a view of the source's coordinates. */
    public HomogeneousPoint3View(Coord4D source) {
        this.source = source;
    }

    @Override
    public double getX() {
        return source.getX();
    }

    @Override
    public double getY() {
        return source.getY();
    }

    @Override
    public double getZ() {
        return source.getZ();
    }

    @Override
    public double getW() {
        return source.getW();
    }
}
