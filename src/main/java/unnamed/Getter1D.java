package unnamed;

/**
 * A 1-dimensional array that can be read by index; the one-dimensional view of {@link ArrayIndexes}.
 *
 * @param <T> the type of element in this array.
 */
public interface Getter1D<T> extends ObjectIndexable<T>, ArrayIndexes<T> {

    /**
     * Arrays that can only be read refuse writes; writable arrays override this.
     */
    @Override
    default void setAt(int index, T element) {

        throw new UnsupportedOperationException("read-only array");
    }

    /**
     * Returns the single bound of this array, its size.
     */
    @Override
    default int[] bounds() {

        // A new array on each call, so callers may change it.
        return new int[] {this.size()};
    }

    /**
     * Routes the generic n-index read to get; exactly one index is accepted.
     */
    @Override
    default T get(int... indices) {

        if (indices.length != 1) {
            throw new IllegalArgumentException("Invalid number of indexes for 1-dimensional array: " + indices.length);
        }
        return this.get(indices[0]);
    }

    /**
     * Base for arrays: text, equality and hash follow the elements.
     *
     * @param <T> the type of element in this array.
     */
    abstract class Base<T> implements Getter1D<T> {

        @Override
        public String toString() {

            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < this.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(this.get(i));
            }
            return sb.append(']').toString();
        }

        @Override
        public boolean equals(Object obj) {

            if (this == obj) {
                return true;
            }
            // Any Getter1D with the same size and equal elements counts as equal, whatever its
            // class. Nulls are compared as elements.
            if (!(obj instanceof Getter1D<?> other) || other.size() != this.size()) {
                return false;
            }
            for (int i = 0; i < this.size(); i++) {
                if (!java.util.Objects.equals(this.get(i), other.get(i))) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {

            int hash = 1;
            for (int i = 0; i < this.size(); i++) {
                // The same formula as List.hashCode, so equal Base arrays hash alike. For example,
                // [1, 2] gives 31 * (31 * 1 + 1) + 2 = 994.
                hash = 31 * hash + java.util.Objects.hashCode(this.get(i));
            }
            return hash;
        }
    }
}
