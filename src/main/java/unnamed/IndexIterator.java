/*
 * Walks every index tuple of an ArrayIndexes in row-major order, returning owner.get(indices) for
 * each, with the last index advancing fastest like an odometer.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Given an ArrayIndexes(so owner), an instance of this class allows iteration over it's elements.
 */
class IndexIterator implements Iterator {

    final int length;
    final int last;
    final int[] bounds;
    final ArrayIndexes owner;
    private final int[] indices;
    private int position;

    IndexIterator(ArrayIndexes owner, int length, int last, int[] bounds) {

        this.owner = owner;
        this.length = length;
        this.last = last;
        this.bounds = bounds;

        this.indices = new int[this.length];
        // A non-negative position means elements remain; it drops to -1 only once the first index
        // rolls over.
        this.position = this.last;
    }

    @Override
    public boolean hasNext() {

        return this.position >= 0;
    }

    @Override
    public Object next() {

        if (this.position < 0) {

            throw new NoSuchElementException();
        }

        Object toReturn = this.owner.get(this.indices);

        this.position = this.last;
        // Odometer step: for bounds {2,3}, indices {0,2} bump the last digit to 3, reset it to 0
        // and carry, giving {1,0}; after {1,2} every digit carries and position ends at -1.
        while (this.position >= 0 && ++this.indices[this.position] >= this.bounds[this.position]) {

            this.indices[this.position] = 0;
            this.position--;
        }

        return toReturn;
    }
}
