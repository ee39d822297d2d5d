/*
 * Implements an int collection with no elements. Its size is 0, its iterator reports no next value
 * and throws NoSuchElementException if asked for one, and bulk copy and forEachInt do nothing.
 */
package unnamed;

import java.util.NoSuchElementException;
import java.util.PrimitiveIterator;
import java.util.function.IntConsumer;

final class EmptyIntCollection extends IntCollection.AbstractIntCollection {

    @Override
    public int size() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public PrimitiveIterator.OfInt intIterator() {
        return new PrimitiveIterator.OfInt() {
            @Override
            public int nextInt() {
                throw new NoSuchElementException();
            }

            @Override
            public boolean hasNext() {
                return false;
            }
        };
    }

    @Override
    public int copyInto(int[] array, int index) {
        // Nothing is written, so the returned next free index is the start index unchanged.
        return index;
    }

    @Override
    public void forEachInt(IntConsumer consumer) {
    }

}
