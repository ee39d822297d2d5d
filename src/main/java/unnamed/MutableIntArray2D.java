package unnamed;

/**
 * A two-dimensional array of ints that can be read and written.
 */
public interface MutableIntArray2D extends IntMatrix {

    /** Sets the value at (x, y). */
    void set(int element, int x, int y);
}
