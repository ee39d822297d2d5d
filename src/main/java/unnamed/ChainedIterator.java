package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An Iterator that chains other Iterators and exposes them as a single Iterator.
 *
 * @param <T> the type of elements produced
 */
public class ChainedIterator<T> implements Iterator<T> {

    /**
     * Iterator over the chained iterators; once exhausted, current is set to null and no further
     * iterators are drawn.
     */
    private final Iterator<? extends Iterator<? extends T>> advance;
    /**
     * Invariant: either null (all consumed) or an iterator that still has at least one element.
     */
    private Iterator<? extends T> current;

    /**
     * Creates a {@link ChainedIterator} that returns all elements from all the {@link Iterator}s
     * provided by the given {@link Iterable}, in order.
     *
     * @param iterable The iterable which provides the Iterators to chain
     */
    public ChainedIterator(Iterable<? extends Iterator<? extends T>> iterable) {
        this.advance = iterable.iterator();
        // Skips leading empty iterators so hasNext() can answer from current alone.
        advanceToNonEmpty();
    }

    /**
     * Pulls iterators until one has elements; empty ones are discarded, so chaining [a], [], [b]
     * yields a then b.
     */
    private void advanceToNonEmpty() {
        while(advance.hasNext()) {
            current = advance.next();
            if(current.hasNext()) return;
        }

        // Reached only when every remaining iterator was empty; null marks the end of the chain.
        current = null;
    }

    @Override
    public boolean hasNext() {
        return current != null && current.hasNext();
    }

    @Override
    public T next() {
        // Relies on the invariant: a non-null current always has a next element.
        if(current == null) throw new NoSuchElementException();

        T next = current.next();
        // Advancing right after taking the last element keeps the invariant, so an empty iterator
        // is never held between calls.
        if(!current.hasNext()) {
            advanceToNonEmpty();
        }
        return next;
    }
}
