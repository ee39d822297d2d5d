package unnamed;

import java.util.Iterator;

/**
 * An iterable that flattens a list of other iterables.
 * The elements of the iterable are sequentially accessed
 * by creating one iterator after another.
 *
 * @param <T> the element type
 */
public class FlatIterable<T> implements Iterable<T> {
    private final Iterable<? extends Iterable<? extends T>> iterables;

    /**
     * Creates a new instance for an array of iterables.
     *
     * @param iterables an array of iterables; must not contain null elements
     */
    @SafeVarargs
    public FlatIterable(Iterable<? extends T> ... iterables) {
        this(Lists.asIterable(iterables));
    }

    /**
     * Creates a new instance for an iterable of iterables.
     *
     * @param iterables an iterable of iterables; must not contain null elements
     */
    public FlatIterable(Iterable<? extends Iterable<? extends T>> iterables) {
        // The reference is stored, not copied, so later changes to the source iterable show up in
        // new iterators.
        this.iterables = iterables;
    }

    /**
     * Returns an iterator that iterates over one contained iterable after another.
     * For each contained iterable, one iterator is created as an element of the
     * returned chained iterator.
     *
     * @return a chained iterator instance
     */
    @Override
    public Iterator<T> iterator() {
        // Each call maps the iterables anew and asks each one for a fresh iterator, so the flat
        // view can be iterated again as often as the sources allow.
        return new ChainedIterator<>(
                Lists.mapped(iterables, iterable -> iterable.iterator()));
    }
}
