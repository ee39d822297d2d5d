package unnamed;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An enumeration that is fed from an iterator
 *
 * @param <T> the generic type of the enumeration
 */
public class IteratorEnumeration<T> implements Enumeration<T> {

    /**
     * Adapter that consumes the given iterator, so advancing either one advances both.
     */
    private final Iterator<T> iterator;

    public IteratorEnumeration(Iterator<T> iterator) {
        this.iterator = iterator;
    }

    @Override
    public boolean hasMoreElements() {
        return iterator.hasNext();
    }

    @Override
    public T nextElement() {
        return iterator.next();
    }
}
