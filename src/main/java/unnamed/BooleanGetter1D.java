package unnamed;

/**
 * An Array that supports it's data being accessed as Booleans.
 */
public interface BooleanGetter1D extends Getter1D<Boolean> {

    /**
     * An instance of BooleanGetter1D implementation that has zero elements.
     */
    BooleanGetter1D EMPTY = new Base() {

        @Override
        public boolean getBoolean(int index) {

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
     * @param index The index to retrieve the boolean from
     * @return The primitive boolean value representing the boolean on the given index
     */
    boolean getBoolean(int index);

    /**
     * Boxed view of getBoolean; get delegates here, so overriding this changes the generic get
     * too.
     */
    default Boolean getBoxed(int index) {

        return this.getBoolean(index);
    }

    @Override
    default Boolean get(int index) {

        return this.getBoxed(index);
    }

    abstract class Base extends Getter1D.Base<Boolean> implements BooleanGetter1D {
    }
}
