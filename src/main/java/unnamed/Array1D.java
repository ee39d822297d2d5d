package unnamed;

/**
 * This array is like a list, enumerable and randomly accessible on the first and only dimension.
 *
 * @param <T> the type of element in this array.
 */
public interface Array1D<T> extends ObjectIndexable<T>, ArrayEnumerable<T>, Getter1D<T> {

    /**
     * An instance of this Array that has zero elements in it.
     */
    Array1D<?> EMPTY = new Array1D<Object>() {

        @Override
        public void setAt(int index, Object element) {

            throw new IndexOutOfBoundsException();
        }

        @Override
        public Object get(int index) {

            throw new IndexOutOfBoundsException();
        }

        @Override
        public int size() {

            return 0;
        }
    };

    /**
     * Routes the generic n-index write to setAt; exactly one index is accepted.
     */
    @Override
    default void consume(T t, int... index) {
        // Checked before setAt, so a wrong index count is reported as an argument error rather
        // than an index error.
        if (index.length != 1) {
            throw new IllegalArgumentException("Invalid number of indexes for 1-dimensional array: " + index.length);
        }
        this.setAt(index[0], t);
    }

}
