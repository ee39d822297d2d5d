package unnamed;

/**
 * An Array that supports it's data being accessed as Shorts.
 */
public interface ShortGetter1D extends Getter1D<Short> {

    /**
     * An instance of ShortGetter1D implementation that has zero elements.
     */
    ShortGetter1D EMPTY = new ShortGetter1D.Base() {

        @Override
        public short getShort(int index) {

            throw new IndexOutOfBoundsException();
        }

        @Override
        public int size() {

            return 0;
        }
    };

    /**
     * This method behaves like {@link java.util.List#get(int)} except for the fact that it returns a primitive.
     *
     * @param index The index to retrieve the Short from
     * @return The primitive Short value representing the Short on the given index
     */
    short getShort(int index);

    /**
     * Boxed view of getShort; get delegates here, so overriding this changes the generic get too.
     */
    default Short getBoxed(int index) {

        return this.getShort(index);
    }

    @Override
    default Short get(int index) {

        return this.getBoxed(index);
    }

    abstract class Base extends Getter1D.Base<Short> implements ShortGetter1D {
    }
}
