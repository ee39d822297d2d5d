package unnamed;

/**
 * Index helpers for the primitive lists.
 */
public final class Indexes {
    private Indexes() {
    }

    /**
     * Returns the index as a position in the collection: a negative index counts from the end, so
     * -1 is the last element. The result is not checked.
     */
    public static int resolve(int index, Sized collection) {
        // Example: index -1 in a collection of size 4 gives 3. An index below -size stays
        // negative.
        return index < 0 ? index + collection.size() : index;
    }

    /**
     * Returns the index if it is a position between elements, from 0 to the size, both included.
     *
     * @throws IndexOutOfBoundsException otherwise
     */
    public static int checkIndex(int index, Sized collection) {
        final int size = collection.size();
        // The size itself is allowed, because it is the position after the last element, where an
        // insert appends.
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("Index " + index + " out of range [0, " + size + "]!");
        }
        return index;
    }
}
