/*
 * Three-dimensional read access with a primitive double getter; getAt boxes the result of
 * getDouble, so implementations supply only getDouble and the three sizes.
 */
package unnamed;

public interface DoubleGetter3D extends Getter3D<Double> {

    /**
     * Empty instance: all sizes are zero and any read throws IndexOutOfBoundsException.
     */
    DoubleGetter3D EMPTY = new DoubleGetter3D() {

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

    double getDouble(int x, int y, int z);

    @Override
    default Double getAt(int x, int y, int z) {

        return this.getDouble(x, y, z);
    }
}
