/*
 * Mutable two-field pair that also serves as a read-only Map.Entry: setValue always throws, while
 * the public fields can still be assigned directly. Equality and hashing compare contents deeply,
 * so array members match by their elements.
 */
package unnamed;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

public class OrderedPair<S,T> implements Map.Entry<S,T>, PairLike<S,T>
{
    public S first;
    public T second;

    public OrderedPair(S first, T second)
    {
        this.first = first;
        this.second = second;
    }

    @Override
    public S getKey()
    {
        return first;
    }

    @Override
    public T getValue()
    {
        return second;
    }

    @Override
    public T setValue(T value)
    {
        throw new UnsupportedOperationException("Not setting for ordered pairs used as map entries!");
    }

    @Override
    public S first()
    {
        return first;
    }

    @Override
    public T second()
    {
        return second;
    }

    @Override
    public boolean equals(Object other)
    {
        if(this == other)
        {
            return true;
        }
        // The getClass comparison means an OrderedPair never equals a Pair instance, even with
        // equal members.
        if(other == null || getClass() != other.getClass())
        {
            return false;
        }

        OrderedPair pair = (OrderedPair) other;

        // deepEquals matches arrays by content: of(new int[]{1}, "x") equals another of(new
        // int[]{1}, "x").
        return Objects.deepEquals(this.first, pair.first)
                && Objects.deepEquals(this.second, pair.second);
    }

    @Override
    public int hashCode()
    {
        // The hash follows the current field values, so assigning first or second after storing
        // the pair in a hash set changes its bucket.
        return Arrays.deepHashCode(new Object[]{first, second});
    }

    @Override
    public String toString()
    {
        return String.format("Pair(%s,%s)", first, second);
    }

    public static <U, V> OrderedPair<U, V> of(U first, V second)
    {
        return new OrderedPair<>(first, second);
    }

    public static <U,V> OrderedPair<U,V> of(Map.Entry<U,V> entry)
    {
        return of(entry.getKey(), entry.getValue());
    }

}
