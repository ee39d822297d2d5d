package unnamed;

/**
 * A filled polygon that is closed unless told otherwise.
 */
class PolygonImpl extends FilledPolygon implements SubPath {

    /**
     * Defaults to true, so every constructor except the one taking closed yields a closed polygon.
     */
    private boolean closed = true;

    /** An empty polygon. */
    PolygonImpl() {
        super();
    }

    /** An empty polygon with room for the given number of points. */
    PolygonImpl(int capacity) {
        super(capacity);
    }

    /** An empty polygon with the winding rule. */
    PolygonImpl(WindingRule windingRule) {
        super(windingRule);
    }

    /** An empty polygon with the winding rule and room for the given number of points. */
    PolygonImpl(WindingRule windingRule, int capacity) {
        super(windingRule, capacity);
    }

    /** A polygon of the points of the source, closed or not. */
    PolygonImpl(WindingRule windingRule, boolean closed, ListLike<? extends Coord> source) {
        // The source points are taken through an unmodifiable view of the source list.
        super(windingRule, Countable.fromCollection(source.asUnmodifiableList()));
        this.closed = closed;
    }

    private PolygonImpl(PolygonImpl toBeCopied) {
        super(toBeCopied);
        // Without this line a copy of an open polygon would fall back to the default and become
        // closed.
        this.closed = toBeCopied.closed;
    }

    @Override
    public void setClosed(boolean b) {
        closed = b;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public Object clone() {
        // Builds the copy through the copy constructor instead of calling super.clone.
        return new PolygonImpl(this);
    }
}
