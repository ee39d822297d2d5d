package unnamed;

/**
 * An optimized 1-dimensional array that uses primitive boolean values instead of objects.
 */
public interface BooleanArray1D extends Array1D<Boolean>, BooleanGetter1D {

    /**
     * An instance of BooleanArray1D with zero elements in it.
     */
    BooleanArray1D EMPTY = new BooleanArray1D() {

        @Override
        public void setBoolean(boolean element, int index) {

            throw new IndexOutOfBoundsException();
        }

        @Override
        public boolean getBoolean(int index) {

            throw new IndexOutOfBoundsException();
        }

        @Override
        public int size() {

            return 0;
        }
    };

    /**
     * Sets the element at the given index, like {@link java.util.List#set(int, Object)}, except for the fact that the object is unboxed (as a boolean).
     *
     * @param element   The element to be placed at index
     * @param index The index to place the element at
     */
    void setBoolean(boolean element, int index);

    /**
     * Boxed write path. A null element throws NullPointerException when unboxed.
     */
    @Override
    default void setAt(int index, Boolean element) {

        this.setBoolean(element.booleanValue(), index);
    }
}
