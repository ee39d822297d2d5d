package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A list based on another non-thread-safe (unsynchronized) {@code List}.
 * Methods that modify the list or ask for its size are synchronized and
 * delegated to the backing list. Methods that read, search or iterate work on
 * an unmodifiable snapshot of the backing list, which is rebuilt after each
 * modification. {@link #subList(int, int)} is not supported.
 *
 * @param <T> the type of elements in this list
 */
public class SynchronizedList<T> implements List<T> {

    /**
     * Backing list; every access to it goes through a synchronized method so callers never need
     * their own lock.
     */
    private final List<T> delegate;
    /**
     * Unmodifiable copy of the backing list, or null when a change has made it stale; read methods
     * use it without holding the lock.
     */
    private List<T> cache;

    /***
     * Instantiates a new SynchronizedList.
     *
     * @param delegate the delegate to wrap.
     */
    public SynchronizedList(List<T> delegate)
    {
        this.delegate = delegate;
    }

    /**
     * Builds the snapshot lazily on the first read after a change, so a burst of changes costs one
     * copy at the next read.
     */
    private synchronized List<T> getView()
    {
        if (this.cache == null)
        {
            // The copy isolates readers from later changes, and the unmodifiable wrapper keeps
            // them from changing the snapshot.
            this.cache = Collections.unmodifiableList(new ArrayList<>(this.delegate));
        }

        return this.cache;
    }

    private synchronized void invalidateCache()
    {
        this.cache = null;
    }

    @Override
    public synchronized int size() {
        return delegate.size();
    }

    @Override
    public synchronized boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return this.getView().contains(o);
    }

    @Override
    public Iterator<T> iterator() {
        // The iterator keeps the snapshot it started with, so changes made while iterating are not
        // seen and cause no ConcurrentModificationException.
        Iterator<T> delegateIterator = this.getView().iterator();
        // iterates over the snapshot; remove() is passed on to this list
        final Iterator<T> viewIterator = delegateIterator;
        return new Iterator<T>() {

            private T current;
            private boolean canRemove;

            @Override
            public boolean hasNext() {
                return viewIterator.hasNext();
            }

            @Override
            public T next() {
                this.current = viewIterator.next();
                this.canRemove = true;
                return current;
            }

            @Override
            public void remove() {
                if (!this.canRemove) {
                    throw new IllegalStateException("Cannot delete w/o iterating!");
                }
                // Removes by value from the live list, so the first element equal to the current
                // one is removed, which may be a different position from the one iterated;
                // canRemove stays true, so calling this twice removes a second equal element.
                SynchronizedList.this.remove(this.current);
            }
        };
    }

    @Override
    public ListIterator<T> listIterator() {
        // This iterator comes from the unmodifiable snapshot, so its add, set and remove throw
        // UnsupportedOperationException.
        return this.getView().listIterator();
    }

    @Override
    public ListIterator<T> listIterator(int i) {
        return this.getView().listIterator(i);
    }

    @Override
    public Object[] toArray() {
        return this.getView().toArray();
    }

    @Override
    public <U> U[] toArray(U[] os) {
        return this.getView().toArray(os);
    }

    @Override
    public synchronized boolean add(T o) {
        // The snapshot is dropped only when the backing list reports a change, so a refused add
        // keeps the current copy.
        if (delegate.add(o)) {
            this.invalidateCache();
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean remove(Object o) {
        if (delegate.remove(o)) {
            this.invalidateCache();
            return true;
        }
        return false;
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return this.getView().containsAll(collection);
    }

    @Override
    public synchronized boolean addAll(Collection<? extends T> collection) {
        if (delegate.addAll(collection)) {
            this.invalidateCache();
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean removeAll(Collection<?> collection) {
        if (delegate.removeAll(collection)) {
            this.invalidateCache();
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean retainAll(Collection<?> collection) {
        if (delegate.retainAll(collection)) {
            this.invalidateCache();
            return true;
        }
        return false;
    }

    @Override
    public synchronized void clear() {
        // An empty list is left alone so its snapshot is not rebuilt for nothing.
        if (!delegate.isEmpty()) {
            delegate.clear();
            this.invalidateCache();
        }
    }
    
    @Override
    public synchronized boolean addAll(int i, Collection<? extends T> collection) {
        // The cache is cleared before the call, so it is dropped even when the insert throws or
        // changes nothing; that only costs a rebuild.
        this.invalidateCache();
        return delegate.addAll(i, collection);
    }

    @Override
    public T get(int i) {
        return this.getView().get(i);
    }

    @Override
    public synchronized T set(int i, T o) {
        this.invalidateCache();
        return delegate.set(i, o);
    }

    @Override
    public synchronized void add(int i, T o) {
        this.invalidateCache();
        delegate.add(i, o);
    }

    @Override
    public synchronized T remove(int i) {
        this.invalidateCache();
        return delegate.remove(i);
    }

    @Override
    public int indexOf(Object o) {
        return this.getView().indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return this.getView().lastIndexOf(o);
    }

    @Override
    public List<T> subList(int i, int i1) {
        // A view tied to the changing backing list could not share the snapshot, so it is refused.
        throw new UnsupportedOperationException("No sublisting for synchronized list.");
    }

    @Override
    public synchronized void sort(Comparator<? super T> comparator) {
        this.invalidateCache();
        delegate.sort(comparator);
    }

    /**
     * Wraps a list into a synchronized list.
     *
     * @param list the list to wrap
     * @param <U> the type of elements of the list.
     * @return the wrapped list in a {@code SynchronizedList}
     */
    public static <U> SynchronizedList<U> wrap(List<U> list)
    {
        return new SynchronizedList<>(list);
    }
}
