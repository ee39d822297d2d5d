package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over a slice of an array, which is read, not copied.
 *
 * @param <E> the type of the elements
 */
public class ArrayIterator<E> implements Iterator<E> {
    /**
     * The array is shared, so later writes to it show up in the iteration.
     */
    private final E[] elements;
    private final int end;
    private int next;

    /** Iterates over the whole array. */
    public ArrayIterator(E[] elements) {
        this(elements, 0, elements.length);
    }

    /** Iterates over {@code length} elements from {@code start}. */
    public ArrayIterator(E[] elements, int start, int length) {
        this.elements = elements;
        this.next = start;
        // The end is exclusive, and no bounds are checked here; an index beyond the array fails
        // only when next() reaches it.
        this.end = start + length;
    }

    @Override
    public boolean hasNext() {
        return next < end;
    }

    @Override
    public E next() {
        // An exhausted iterator throws NoSuchElementException, as Iterator requires, never an
        // index error.
        if (next >= end) {
            throw new NoSuchElementException();
        }
        return elements[next++];
    }
}
