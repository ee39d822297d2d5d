/*
 * Three-dimensional read access with a primitive float getter; getAt boxes the result of getFloat,
 * so implementations supply only getFloat and the three sizes.
 */
package unnamed;

public interface FloatGetter3D extends Getter3D<Float> {

    /**
     * Empty instance: all sizes are zero and any read throws IndexOutOfBoundsException.
     */
    FloatGetter3D EMPTY = new FloatGetter3D() {

        @Override
        public float getFloat(int x, int y, int z) {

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

    float getFloat(int x, int y, int z);

    @Override
    default Float getAt(int x, int y, int z) {

        return this.getFloat(x, y, z);
    }
}
