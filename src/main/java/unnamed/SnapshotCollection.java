/*
 * size and isEmpty read the delegate directly, not the copy. Only changes made through this
 * wrapper clear the copy; changing the delegate through another reference leaves the old copy in
 * use. Iterators keep walking the copy they started on, so changes made during iteration neither
 * show up in nor disturb them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Collection whose reads go through a cached unmodifiable copy of the
 * delegate; the copy is dropped whenever the delegate is modified.
 *
 * @param <T> Element
 */
public class SnapshotCollection<T> implements Collection<T>
{
    private final Collection<T> delegate;

    /**
     * Null until a read needs it and again after any successful change; guarded by this object's
     * lock.
     */
    private Collection<T> cache;

    public SnapshotCollection(Collection<T> delegate)
    {
        this.delegate = delegate;
    }

    private synchronized Collection<T> snapshot()
    {
        if(cache == null)
        {
            // Copying into an ArrayList before wrapping fixes the contents, so later delegate
            // changes cannot reach this copy.
            cache = Collections.unmodifiableCollection(new ArrayList<>(delegate));
        }
        return cache;
    }

    private synchronized void invalidate()
    {
        this.cache = null;
    }

    @Override
    public synchronized int size()
    {
        return delegate.size();
    }

    @Override
    public synchronized boolean isEmpty()
    {
        return delegate.isEmpty();
    }

    @Override
    public boolean contains(Object o)
    {
        return snapshot().contains(o);
    }

    @Override
    public Iterator<T> iterator()
    {
        // Captured once, so this iterator keeps its snapshot even if the cache is later dropped
        // and rebuilt.
        Iterator iter = snapshot().iterator();
        return new Iterator<T>()
        {
            private T last;
            private boolean iterated;
            @Override
            public boolean hasNext()
            {
                return iter.hasNext();
            }

            @Override
            public T next()
            {
                last = (T) iter.next();
                this.iterated = true;
                return last;
            }

            @Override
            public void remove()
            {
                // remove is refused only before the first next. After that it deletes an element
                // equal to last from the delegate through the wrapper, which clears the cache but
                // leaves this iterator on its old copy.
                if(!iterated)
                {
                    throw new IllegalStateException("Cannot delete w/o iterating!");
                }
                SnapshotCollection.this.remove(last);
            }
        };
    }

    @Override
    public Object[] toArray()
    {
        return snapshot().toArray();
    }

    @Override
    public <U> U[] toArray(U[] array)
    {
        return snapshot().toArray(array);
    }

    @Override
    public synchronized boolean add(T element)
    {
        if(delegate.add(element))
        {
            invalidate();
            return true;
        }
        else return false;
    }

    @Override
    public synchronized boolean remove(Object element)
    {
        if(delegate.remove(element))
        {
            invalidate();
            return true;
        }
        else return false;
    }

    @Override
    public boolean containsAll(Collection<?> collection)
    {
        return snapshot().containsAll(collection);
    }

    @Override
    public synchronized boolean addAll(Collection<? extends T> collection)
    {
        if(delegate.addAll(collection))
        {
            invalidate();
            return true;
        }
        else return false;
    }

    @Override
    public synchronized boolean removeAll(Collection<?> collection)
    {
        if(delegate.removeAll(collection))
        {
            invalidate();
            return true;
        }
        else return false;
    }

    @Override
    public synchronized boolean retainAll(Collection<?> collection)
    {
        if(delegate.retainAll(collection))
        {
            invalidate();
            return true;
        }
        else return false;
    }

    @Override
    public synchronized void clear()
    {
        // Clearing an already empty delegate is skipped so the cached copy survives.
        if(!delegate.isEmpty())
        {
            delegate.clear();
            invalidate();
        }
    }
}
