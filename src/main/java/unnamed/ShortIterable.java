package unnamed;

/**
 * Something whose shorts can be walked without boxing.
 */
public interface ShortIterable extends Iterable<Short> {

    /** Returns an iterator over the values, unboxed. */
    ShortIterator shortIterator();
}
