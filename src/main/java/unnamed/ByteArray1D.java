package unnamed;

/**
 * An optimized 1-dimensional array that uses primitive byte values instead of objects.
 */
public interface ByteArray1D extends Array1D<Byte>, ByteGetter1D {

    /**
     * An instance of ByteArray1D with zero elements in it.
     */
    ByteArray1D EMPTY = new ByteArray1D() {

        @Override
        public void setByte(byte element, int index) {

            throw new IndexOutOfBoundsException();
        }

        @Override
        public byte getByte(int index) {

            throw new IndexOutOfBoundsException();
        }

        @Override
        public int size() {

            return 0;
        }
    };

    /**
     * Sets the element at the given index, like {@link java.util.List#set(int, Object)}, except for the fact that the object is unboxed (as a byte).
     * <p>
     * The unboxing happens at the time this method is called (as usual when you pass along e.g. Byte where a byte is expected).
     *
     * @param element   The element to be placed at index
     * @param index The index to place the element at
     */
    void setByte(byte element, int index);

    /**
     * Boxed write path; a null element fails on unboxing before setByte runs.
     */
    @Override
    default void setAt(int index, Byte element) {

        this.setByte(element.byteValue(), index);
    }

}
