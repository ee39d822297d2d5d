package unnamed;

/**
 * An Array that supports data being accessed primitively as bytes.
 */
public interface ByteGetter3D extends Getter3D<Byte> {

    /**
     * An instance of the implementation with no elements.
     */
    ByteGetter3D EMPTY = new ByteGetter3D() {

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

    byte getByte(int x, int y, int z);

    /**
     * Boxed read path built on getByte.
     */
    @Override
    default Byte getAt(int x, int y, int z) {

        return this.getByte(x, y, z);
    }
}
