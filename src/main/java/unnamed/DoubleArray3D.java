/*
 * Three-dimensional double array; the boxed set(Double, x, y, z) unboxes and forwards to
 * setDouble, so implementations write only the primitive path.
 */
package unnamed;

public interface DoubleArray3D extends Array3D<Double>, DoubleGetter3D {

    /**
     * Empty instance: every size is zero and any get or set throws IndexOutOfBoundsException.
     */
    DoubleArray3D EMPTY = new DoubleArray3D() {

        @Override
        public void setDouble(double element, int x, int y, int z) {

            throw new IndexOutOfBoundsException();
        }

        @Override
        public double getDouble(int x, int y, int z) {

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
    };

    void setDouble(double element, int x, int y, int z);

    @Override
    default void set(Double element, int x, int y, int z) {

        // Unboxing a null Double throws NullPointerException before setDouble runs.
        this.setDouble(element.doubleValue(), x, y, z);
    }
}
