package unnamed;

/**
 * An array that supports storage and retrieval of data as doubles directly without boxing.
 */
public interface DoubleArray1D extends Array1D<Double>, DoubleGetter1D {

    /**
     * An instance of DoubleArray1D with zero elements in it.
     */
    DoubleArray1D EMPTY = new DoubleArray1D() {

        @Override
        public void setDouble(double element, int index) {

            throw new IndexOutOfBoundsException();
        }

        @Override
        public double getDouble(int index) {

            throw new IndexOutOfBoundsException();
        }

        @Override
        public int size() {

            return 0;
        }
    };

    void setDouble(double element, int index);

    /**
     * Boxed write path; a null element throws NullPointerException on unboxing.
     */
    @Override
    default void setAt(int index, Double element) {

        this.setDouble(element.doubleValue(), index);
    }

}
