package unnamed;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A collection of listeners that may be changed while it is being iterated: iteration runs over a
 * snapshot taken when it starts, so a listener can add or remove listeners while it is notified.
 *
 * @param <T> the type of the listeners
 */
public class ListenerCollection<T> extends AbstractCollection<T> {
    private final Collection<T> listeners;

    /**
     * Wraps the collection that holds the listeners.
     */
    public ListenerCollection(Collection<T> listeners) {
        // The collection is wrapped, not copied. Changes made directly to it bypass the lock.
        this.listeners = listeners;
    }

    @Override
    public synchronized boolean add(T listener) {
        return listeners.add(listener);
    }

    @Override
    public synchronized boolean remove(Object listener) {
        return listeners.remove(listener);
    }

    @Override
    public synchronized Iterator<T> iterator() {
        // The copy is made under the lock, so iterating doesn't hold it and listeners may add or
        // remove during notification. Calling remove on this iterator throws
        // UnsupportedOperationException.
        final Iterator<T> snapshot = new ArrayList<>(listeners).iterator();
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                return snapshot.hasNext();
            }

            @Override
            public T next() {
                return snapshot.next();
            }
        };
    }

    @Override
    public synchronized int size() {
        return listeners.size();
    }
}
