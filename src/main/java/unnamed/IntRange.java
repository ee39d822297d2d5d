package unnamed;

import java.util.PrimitiveIterator;

/**
 * A sequence of integers that can be walked more than once; each call to {@link #iterator()} starts anew.
 */
@FunctionalInterface
public interface IntRange extends Iterable<Integer> {

    /** The range without values. */
    IntRange EMPTY = () -> new PrimitiveIterator.OfInt() {
        // Each call to iterator() creates a new iterator, so the range can be walked any number of
        // times.
        @Override
        public int nextInt() {
            // The Iterator contract requires this exception when there is no next value.
            throw new java.util.NoSuchElementException();
        }

        @Override
        public boolean hasNext() {
            return false;
        }
    };

    @Override
    PrimitiveIterator.OfInt iterator();
}
