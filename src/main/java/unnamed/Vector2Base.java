package unnamed;

/**
 * Base of unchanging 2D vectors that keep their coordinates in the fields {@code x} and {@code y}.
 */
public abstract class Vector2Base implements Coord2D {
    /** The x coordinate. */
    public final double x;
    /** The y coordinate. */
    public final double y;

    /** Creates the zero vector. */
    protected Vector2Base() {
        this(0, 0);
    }

    /** Copies the coordinates of a mutable tuple. */
    protected Vector2Base(TupleLike tuple) {
        // Reads the tuple's public fields directly, not through getters.
        this(tuple.x, tuple.y);
    }

    /** Copies the x and y coordinates. */
    protected Vector2Base(Coord2D src) {
        this(src.getX(), src.getY());
    }

    /** Creates a vector of the coordinates. */
    protected Vector2Base(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    /**
     * Equality and hash both go through Coord2D, so a vector equals any Coord2D with the same
     * coordinates; keep the two helpers in step.
     */
    @Override
    public boolean equals(Object o) {
        return Coord2D.coordsEqual(this, o);
    }

    @Override
    public int hashCode() {
        return Coord2D.hash(this);
    }
}
