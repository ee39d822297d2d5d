package unnamed;

/**
 * A 3-dimensional array that can be read at (x, y, z); the three-dimensional view of {@link ArrayIndexes}.
 *
 * @param <T> the type of element in this array.
 */
public interface Getter3D<T> extends ArrayIndexes<T> {

    /** Returns the element at (x, y, z). */
    T getAt(int x, int y, int z);

    /** Returns the size in x. */
    int getSizeX();

    /** Returns the size in y. */
    int getSizeY();

    /** Returns the size in z. */
    int getSizeZ();

    /**
     * Returns the three bounds, in x, y, z order.
     */
    @Override
    default int[] bounds() {

        // A new array on each call. Its order matches the order in which get takes its indices.
        return new int[] {this.getSizeX(), this.getSizeY(), this.getSizeZ()};
    }

    /**
     * Routes the generic n-index read to getAt; exactly three indices are accepted, in x, y, z order.
     */
    @Override
    default T get(int... indices) {

        // Indices {1, 2, 3} read getAt(1, 2, 3). Two or four indices are rejected, not padded or
        // cut.
        if (indices.length != 3) {
            throw new IllegalArgumentException("Invalid number of indexes for 3-dimensional array: " + indices.length);
        }
        return this.getAt(indices[0], indices[1], indices[2]);
    }
}
