package unnamed;

import java.util.Arrays;
import java.util.PrimitiveIterator;

/**
 * An unchangeable set of indexes, kept in ascending order.
 */
public final class IndexSet {
    /**
     * One shared instance can serve as the empty set, because no instance ever changes its array.
     */
    private static final IndexSet EMPTY = new IndexSet(new int[0]);

    private final int[] indexes;

    private IndexSet(int[] indexes) {
        // The array is taken as it is and never written afterwards. Every caller passes a new
        // array.
        this.indexes = indexes;
    }

    /**
     * Returns the set without indexes.
     */
    public static IndexSet empty() {
        return EMPTY;
    }

    /**
     * Returns a set with the indexes of the other one; the set cannot change, so it is shared.
     */
    public static IndexSet copyOf(IndexSet other) {
        return other;
    }

    /**
     * Returns the set with the index added.
     */
    public IndexSet with(int index) {
        // This needs the array sorted ascending, and with() keeps it so by inserting at the search
        // position.
        final int pos = Arrays.binarySearch(indexes, index);
        if (pos >= 0) {
            // The index is already present, so this unchanged set is returned without copying.
            return this;
        }
        // Example: for [2,5] and index 3, binarySearch returns -2, insert is 1, and the result is
        // [2,3,5].
        final int insert = -pos - 1;
        final int[] result = new int[indexes.length + 1];
        System.arraycopy(indexes, 0, result, 0, insert);
        result[insert] = index;
        System.arraycopy(indexes, insert, result, insert + 1, indexes.length - insert);
        return new IndexSet(result);
    }

    /**
     * Returns the number of indexes.
     */
    public int size() {
        return indexes.length;
    }

    /**
     * Returns the indexes in ascending order.
     */
    public PrimitiveIterator.OfInt intIterator() {
        return Arrays.stream(indexes).iterator();
    }
}
