/*
 * Three-dimensional float array; the boxed set(Float, x, y, z) unboxes and forwards to setFloat,
 * so implementations write only the primitive path.
 */
package unnamed;

public interface FloatArray3D extends Array3D<Float>, FloatGetter3D {

    /**
     * Empty instance: every size is zero and any get or set throws IndexOutOfBoundsException.
     */
    FloatArray3D EMPTY = new FloatArray3D() {

        @Override
        public void setFloat(float element, int x, int y, int z) {

            throw new IndexOutOfBoundsException();
        }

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

    void setFloat(float element, int x, int y, int z);

    @Override
    default void set(Float element, int x, int y, int z) {

        // Unboxing a null Float throws NullPointerException.
        this.setFloat(element.floatValue(), x, y, z);
    }
}
