/*
 * Iterator that returns one given element, possibly null, exactly once, then throws
 * NoSuchElementException.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class SingletonIterator<T> implements Iterator<T>
{
    private final T element;

    /**
     * Starts false and is set by the first next call; it is never reset, so the iterator cannot be
     * rewound.
     */
    private boolean consumed;

    public SingletonIterator(T element)
    {
        this.element = element;
    }

    @Override
    public boolean hasNext()
    {
        return !consumed;
    }

    @Override
    public T next()
    {
        if(consumed)
        {
            throw new NoSuchElementException(
                    "Only 1 element in a singleton iterator!"
            );
        }
        consumed = true;
        return element;
    }
}
