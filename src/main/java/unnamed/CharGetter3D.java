/*
 * Three-dimensional read access with a primitive char getter; getAt boxes the result of getChar,
 * so implementations supply only getChar and the three sizes.
 */
package unnamed;

public interface CharGetter3D extends Getter3D<Character> {

    /**
     * Empty instance: all sizes are zero and any read throws IndexOutOfBoundsException.
     */
    CharGetter3D EMPTY = new CharGetter3D() {

        @Override
        public char getChar(int x, int y, int z) {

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

    char getChar(int x, int y, int z);

    @Override
    default Character getAt(int x, int y, int z) {

        return this.getChar(x, y, z);
    }
}
