/*
 * Declares a three-dimensional array that can be written through set(element, x, y, z) or through
 * the generic consume(element, index...) call, which unpacks its varargs into x, y and z.
 */
package unnamed;

/**
 * Something that can be consumed, setting certain indexes, on a 3-dimensional array.
 */
public interface Array3D<T> extends ArrayEnumerable<T>, Getter3D<T> {

    /**
     * Shared empty instance: all three sizes are zero and every read or write throws
     * IndexOutOfBoundsException.
     */
    Array3D<?> EMPTY = new Array3D<Object>() {

        @Override
        public void set(Object element, int x, int y, int z) {

            throw new IndexOutOfBoundsException();
        }

        @Override
        public int getSizeX() {

            return 0;
        }

        @Override
        public int getSizeY() {

            return 0;
        }

        @Override
        public int getSizeZ() {

            return 0;
        }

        @Override
        public Object getAt(int x, int y, int z) {

            throw new IndexOutOfBoundsException();
        }
    };

    void set(T element, int x, int y, int z);

    @Override
    default void consume(T element, int... index) {
        // Exactly three indexes are required; consume(e, 1, 2) throws IllegalArgumentException
        // before set is reached.
        if (index.length != 3) {
            throw new IllegalArgumentException("Need 2 indexes for 2-dimensional access!");
        }
        this.set(element, index[0], index[1], index[2]);
    }
}
