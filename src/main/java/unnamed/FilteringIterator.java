package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

/**
 * Iterates over those elements of another iterator that pass a filter.
 *
 * @param <E> the type of the elements
 */
public class FilteringIterator<E> implements Iterator<E> {
    private final Iterator<? extends E> source;
    private final Predicate<? super E> filter;
    private E pending;
    private boolean hasPending;

    /** Filters the elements of the source. */
    public FilteringIterator(Iterator<? extends E> source, Predicate<? super E> filter) {
        this.source = source;
        this.filter = filter;
    }

    @Override
    public boolean hasNext() {
        // Pulls from the source until an element passes, so repeated hasNext calls neither skip an
        // element nor test it twice.
        while (!hasPending && source.hasNext()) {
            final E e = source.next();
            if (filter.test(e)) {
                pending = e;
                hasPending = true;
            }
        }
        return hasPending;
    }

    @Override
    public E next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        hasPending = false;
        final E e = pending;
        // Cleared so that the iterator keeps no reference to a returned element.
        pending = null;
        return e;
    }
}
