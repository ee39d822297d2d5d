package unnamed;

/**
 * A two-dimensional array of doubles that can be read and written.
 */
public interface MutableDoubleArray2D extends DoubleGetter2D {

    /** Sets the value at (x, y). */
    void setDouble(double value, int x, int y);

    /** Replaces the value at (x, y) by its image under the mapping. */
    default void apply(DoubleMapping mapping, int x, int y) {
        // Reads before it writes, so the mapping sees the cell's current value.
        setDouble(mapping.map(getDouble(x, y)), x, y);
    }
}
