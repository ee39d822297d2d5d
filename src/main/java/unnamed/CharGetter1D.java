package unnamed;

/**
 * An Array that supports it's data being accessed as chars.
 */
public interface CharGetter1D extends Getter1D<Character> {

    /**
     * An instance of CharGetter1D implementation with no elements.
     */
    CharGetter1D EMPTY = new CharGetter1D.Base() {

        @Override
        public char getChar(int index) {

            throw new IndexOutOfBoundsException();
        }

        @Override
        public int size() {

            return 0;
        }
    };

    /**
     * This method behaves like {@link java.util.List#get(int)} except for the fact that it primitively returns chars.
     *
     * @param index The index to retrieve the char from
     * @return The primitive char value representing the character on the given index
     */
    char getChar(int index);

    /**
     * Boxed view of getChar; get delegates here, so overriding this changes the generic get too.
     */
    default Character getBoxed(int index) {

        return this.getChar(index);
    }

    @Override
    default Character get(int index) {

        return this.getBoxed(index);
    }

    abstract class Base extends Getter1D.Base<Character> implements CharGetter1D {
    }
}
