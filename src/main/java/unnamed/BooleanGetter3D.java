package unnamed;

/**
 * A 3-dimensional array that supports retrieving of it's data as Booleans.
 */
public interface BooleanGetter3D extends Getter3D<Boolean> {

    /**
     * An instance of BooleanGetter3D that has zero elements.
     */
    BooleanGetter3D EMPTY = new BooleanGetter3D() {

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

    boolean getBoolean(int x, int y, int z);

    /**
     * Boxed read path built on the primitive getter.
     */
    @Override
    default Boolean getAt(int x, int y, int z) {

        return this.getBoolean(x, y, z);
    }
}
