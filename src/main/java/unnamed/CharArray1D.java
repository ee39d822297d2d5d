/*
 * One-dimensional char array whose boxed setAt(index, Character) forwards to the primitive
 * setChar, swapping the argument order from (index, element) to (element, index).
 */
package unnamed;

public interface CharArray1D extends Array1D<Character>, CharGetter1D {

    /**
     * An instance of CharArray1D with zero elements in it.
     */
    CharArray1D EMPTY = new CharArray1D() {

        @Override
        public void setChar(char element, int index) {

            throw new IndexOutOfBoundsException();
        }

        @Override
        public char getChar(int index) {

            throw new IndexOutOfBoundsException();
        }

        @Override
        public int size() {

            return 0;
        }
    };

    void setChar(char element, int index);

    @Override
    default void setAt(int index, Character element) {

        // A null Character throws NullPointerException here instead of reaching setChar.
        this.setChar(element.charValue(), index);
    }

}
