/*
 * Iterator over primitive floats on raw PrimitiveIterator. Implementers supply hasNext and
 * nextFloat, and next and both forEachRemaining forms end in nextBoxed or forEachFloat. A
 * FloatConsumer receives unboxed floats, while any other Consumer gets each float boxed.
 */
package unnamed;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.PrimitiveIterator;
import java.util.function.Consumer;

@SuppressWarnings("unchecked")
public interface FloatIterator extends PrimitiveIterator
{
    /**
     * Shared empty iterator; nextFloat throws NoSuchElementException and the forEach methods do
     * nothing.
     */
    FloatIterator EMPTY = new FloatIterator() {
        @Override
        public float nextFloat() {
            throw new NoSuchElementException(
                    "Empty float iterator has no elements!");
        }

        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public void forEachFloat(FloatConsumer action) {}

        @Override
        public void forEachRemaining(Consumer consumer) {

        }

        @Override
        public void forEachRemaining(Object o) {
            forEachFloat((FloatConsumer) o);
        }
    };

    float nextFloat();

    default void forEachFloat( FloatConsumer action )
    {
        Objects.requireNonNull(action);
        while( hasNext() )
        {
            action.accept(nextFloat());
        }
    }

    default Float nextBoxed()
    {
        return nextFloat();
    }

    @Override
    default void forEachRemaining( Consumer consumer )
    {
        if( consumer instanceof FloatConsumer )
        {
            this.forEachFloat((FloatConsumer) consumer);
        }
        else
        {
            Objects.requireNonNull(consumer);
            this.forEachFloat(consumer::accept);
        }
    }

    /**
     * The erased raw signature takes Object; the argument must be a FloatConsumer, or the cast
     * throws ClassCastException.
     */
    @Override
    default void forEachRemaining(Object o)
    {
        forEachFloat((FloatConsumer) o);
    }

    @Override
    default Object next()
    {
        return nextBoxed();
    }
}
