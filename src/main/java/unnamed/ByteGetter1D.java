package unnamed;

/**
 * An Array that supports it's data being accessed as Bytes.
 */
public interface ByteGetter1D extends Getter1D<Byte> {

    /**
     * An instance of ByteGetter1D implementation that has zero elements.
     */
    ByteGetter1D EMPTY = new ByteGetter1D.Base() {

        @Override
        public byte getByte(int index) {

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
     * @param index The index to retrieve the Byte from
     * @return The primitive Byte value representing the Byte on the given index
     */
    byte getByte(int index);

    /**
     * Boxed view of getByte; get delegates here, so overriding this changes the generic get too.
     */
    default Byte getBoxed(int index) {
        return this.getByte(index);
    }

    @Override
    default Byte get(int index) {
        return this.getBoxed(index);
    }

    abstract class Base extends Getter1D.Base<Byte> implements ByteGetter1D {
    }
}
