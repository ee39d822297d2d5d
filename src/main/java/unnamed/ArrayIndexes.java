package unnamed;

/**
 * Something that represents a (finite domain of a) multi dimensional 'Array' along with methods to iterate over all index 'coordinates' and
 * get elements.
 */
public interface ArrayIndexes<T> extends Dimensioned {

    /**
     * A constant zero-dimensional ArrayIndexes.
     */
    ArrayIndexes<?> EMPTY = new ArrayIndexes<Object>() {

        @Override
        public Object get(int... indices) {
            throw new IndexOutOfBoundsException();
        }

        @Override
        public int[] bounds() {
            return EmptyArrays.EMPTY_INTS;
        }

        @Override
        public Iterable<Object> indexes() {
            return Lists.emptyIterable();
        }
    };

    /**
     * Same shape as EMPTY but with one dimension whose bound is zero, so it holds no elements and
     * get always throws.
     */
    ArrayIndexes<?> LENGTH_1 = new ArrayIndexes<Object>() {

        @Override
        public Object get(int... indices) {
            throw new IndexOutOfBoundsException();
        }

        @Override
        public int[] bounds() {
            // A fresh array on every call, so a caller that writes into the result cannot change
            // later results.
            return new int[1];
        }

        @Override
        public Iterable<Object> indexes() {
            return Lists.emptyIterable();
        }
    };

    /**
     * Two dimensions, each of bound zero; the LENGTH_n constants differ only in how many zero
     * bounds they report.
     */
    ArrayIndexes<?> LENGTH_2 = new ArrayIndexes<Object>() {

        @Override
        public Object get(int... indices) {
            throw new IndexOutOfBoundsException();
        }

        @Override
        public int[] bounds() {
            return new int[2];
        }

        @Override
        public Iterable<Object> indexes() {
            return Lists.emptyIterable();
        }
    };

    ArrayIndexes<?> LENGTH_3 = new ArrayIndexes<Object>() {

        @Override
        public Object get(int... indices) {
            throw new IndexOutOfBoundsException();
        }

        @Override
        public int[] bounds() {
            return new int[3];
        }

        @Override
        public Iterable<Object> indexes() {
            return Lists.emptyIterable();
        }
    };

    ArrayIndexes<?> LENGTH_4 = new ArrayIndexes<Object>() {

        @Override
        public Object get(int... indices) {
            throw new IndexOutOfBoundsException();
        }

        @Override
        public int[] bounds() {
            return new int[4];
        }

        @Override
        public Iterable<Object> indexes() {
            return Lists.emptyIterable();
        }
    };

    ArrayIndexes<?> LENGTH_5 = new ArrayIndexes<Object>() {

        @Override
        public Object get(int... indices) {
            throw new IndexOutOfBoundsException();
        }

        @Override
        public int[] bounds() {
            return new int[5];
        }

        @Override
        public Iterable<Object> indexes() {
            return Lists.emptyIterable();
        }
    };

    ArrayIndexes<?> LENGTH_6 = new ArrayIndexes<Object>() {

        @Override
        public Object get(int... indices) {
            throw new IndexOutOfBoundsException();
        }

        @Override
        public int[] bounds() {
            return new int[6];
        }

        @Override
        public Iterable<Object> indexes() {
            return Lists.emptyIterable();
        }
    };

    ArrayIndexes<?> LENGTH_7 = new ArrayIndexes<Object>() {

        @Override
        public Object get(int... indices) {
            throw new IndexOutOfBoundsException();
        }

        @Override
        public int[] bounds() {
            return new int[7];
        }

        @Override
        public Iterable<Object> indexes() {
            return Lists.emptyIterable();
        }
    };

    /**
     * Get the element at the given index 'coordinates' from this array.
     *
     * @param indices The indices
     * @return The element T
     */
    T get(int... indices);

    /**
     * Iterates over the elements at all indexes of this data structure.
     * 
     * The indices are iterated in a C style manner (the first index changes slowest, the last index does fastest). Always starting at
     * zero.
     * 
     * For example a data structure of dimensions 2,3,4 will visit the following indices:
     * 
     * 0, 0, 0;
     * 
     * 0, 0, 1;
     * 
     * 0, 0, 2;
     * 
     * 0, 0, 3;
     * 
     * 0, 1, 0;
     * 
     * 0, 1, 1;
     * 
     * ...
     * 
     * @return an iterable over the elements at all indices in this array.
     */
    default Iterable<T> indexes() {

        // Read once and shared with every iterator, so a bounds() that changes later does not
        // affect iterators already made.
        int[] bounds = bounds();
        int length = bounds.length;
        // Zero dimensions yield nothing here, rather than the single empty coordinate a scalar
        // would have.
        if (length == 0) {
            return Lists.emptyIterable();
        }
        int last = length - 1; // length >= 1 and therefore last >= 0

        // Each call to iterator() builds a new IndexIterator, so the returned Iterable can be
        // walked more than once.
        return () -> new IndexIterator(this, length, last, bounds);
    }

}
