package unnamed;

/**
 * An open path of straight lines: its last point is not joined to the first.
 */
class PolylineImpl extends AbstractPolygon {

    /** An empty polyline. */
    PolylineImpl() {
        super();
    }

    /** An empty polyline with room for the given number of points. */
    PolylineImpl(int capacity) {
        super(capacity);
    }

    /** An empty polyline with the winding rule and room for the given number of points. */
    PolylineImpl(WindingRule windingRule, int capacity) {
        super(windingRule, capacity);
    }

    /**
     * Reached only through clone, which is why this constructor stays private.
     */
    private PolylineImpl(PolylineImpl toBeCopied) {
        super(toBeCopied);
    }

    /** A polyline is never closed. */
    @Override
    public boolean isClosed() {
        return false;
    }

    /**
     * Builds through the copy constructor rather than Object.clone, so the copy is always a
     * PolylineImpl and isClosed stays false.
     */
    @Override
    public Object clone() {
        return new PolylineImpl(this);
    }
}
