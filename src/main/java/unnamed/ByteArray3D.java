package unnamed;

/**
 * An Array of 3 dimensions that can primitively store and retrieve bytes as data.
 */
public interface ByteArray3D extends Array3D<Byte>, ByteGetter3D {

    /**
     * An instance with no elements.
     */
    ByteArray3D EMPTY = new ByteArray3D() {

        @Override
        public void setByte(byte element, int x, int y, int z) {

            throw new IndexOutOfBoundsException();
        }

        @Override
        public byte getByte(int x, int y, int z) {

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

    void setByte(byte element, int x, int y, int z);

    /**
     * Boxed write path; a null element fails on unboxing before setByte runs.
     */
    @Override
    default void set(Byte element, int x, int y, int z) {

        this.setByte(element.byteValue(), x, y, z);
    }
}
