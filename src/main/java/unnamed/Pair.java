/*
 * Pair with both members of one type. It adds index access by 0 and 1, an in-place swap, iteration
 * over the two members in order and a comparator on the first member.
 */
package unnamed;

import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class Pair<T> extends OrderedPair<T, T> implements Iterable<T>
{
    public Pair(T first, T second)
    {
        super(first, second);
    }

    @Override
    public Iterator<T> iterator()
    {
        // The iterator reads the fields when next is called, so a swap or set during iteration
        // changes what it returns.
        return new Iterator<T>()
        {
            int index = 0;

            @Override
            public boolean hasNext()
            {
                return index < 2;
            }

            @Override
            public T next()
            {
                if (index < 2)
                {
                    // index++ returns the current slot and then advances. The first call returns
                    // first and leaves index at 1, the second returns second, and the third finds
                    // index 2 and throws.
                    switch (index++)
                    {
                        case 0:
                            return Pair.this.first;
                        case 1:
                            return Pair.this.second;
                    }
                }
                throw new NoSuchElementException("Cannot iterate more than twice in a Pair!");
            }

            @Override
            public void remove()
            {
                throw new UnsupportedOperationException("Cannot remove Pair item!");
            }
        };
    }

    public void swap()
    {
        T temp = this.first;
        this.first = this.second;
        this.second = temp;
    }

    public T get(int index)
    {
        switch (index)
        {
            case 0:
                return first;
            case 1:
                return second;
            default:
                throw new IllegalArgumentException("Only allowed indexes are 0 or 1!");
        }
    }

    public void set(int index, T value)
    {
        switch (index)
        {
            case 0:
                this.first = value;
                break;
            case 1:
                this.second = value;
                break;
            default:
                throw new IllegalArgumentException("Only allowed indexes are 0 or 1!");
        }
    }

    /**
     * Compares by first only in its natural order; second is ignored, so ties keep their relative
     * order under a stable sort.
     */
    public static <S extends Comparable<S>> Comparator<Pair<S>> comparingFirst()
    {
        return Comparator.comparing(pair -> pair.first);
    }

    public static <U> Pair<U> ofSame(U first, U second)
    {
        return new Pair<>(first, second);
    }
}
