/*
 * Specializes the three-dimensional array for primitive booleans: the boxed set(Boolean, x, y, z)
 * unboxes and forwards to setBoolean, so implementations supply only the primitive setter and
 * getter plus the three sizes.
 */
package unnamed;

public interface BooleanArray3D extends Array3D<Boolean>, BooleanGetter3D {

    BooleanArray3D EMPTY = new BooleanArray3D() {

        @Override
        public void setBoolean(boolean element, int x, int y, int z) {

            throw new IndexOutOfBoundsException();
        }

        @Override
        public boolean getBoolean(int x, int y, int z) {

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

    void setBoolean(boolean element, int x, int y, int z);

    @Override
    default void set(Boolean element, int x, int y, int z) {

        // Unboxing a null element throws NullPointerException before setBoolean runs.
        this.setBoolean(element.booleanValue(), x, y, z);
    }
}
