/*
 * Three-dimensional char array; the boxed set(Character, x, y, z) unboxes and forwards to setChar,
 * so implementations write only the primitive path.
 */
package unnamed;

public interface CharArray3D extends Array3D<Character>, CharGetter3D {

    /**
     * Empty instance: every size is zero and any get or set throws IndexOutOfBoundsException.
     */
    CharArray3D EMPTY = new CharArray3D() {

        @Override
        public void setChar(char element, int x, int y, int z) {

            throw new IndexOutOfBoundsException();
        }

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

    void setChar(char element, int x, int y, int z);

    @Override
    default void set(Character element, int x, int y, int z) {

        // Unboxing a null Character throws NullPointerException.
        this.setChar(element.charValue(), x, y, z);
    }
}
