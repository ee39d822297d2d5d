/*
 * Iterator over primitive bytes on raw PrimitiveIterator. Implementers give hasNext and nextByte,
 * and next and both forEachRemaining forms lead to forEachByte or nextBoxed. Unboxed reads
 * therefore happen in one loop, while next boxes each byte.
 */
package unnamed;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.PrimitiveIterator;
import java.util.function.Consumer;

@SuppressWarnings("unchecked")
public interface ByteIterator extends PrimitiveIterator
{
    /**
     * Shared empty iterator; nextByte throws NoSuchElementException and the forEach methods do
     * nothing.
     */
    ByteIterator EMPTY = new ByteIterator() {
        @Override
        public byte nextByte() {
            throw new NoSuchElementException(
                    "Empty byte iterator has no elements!");
        }

        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public void forEachByte(ByteConsumer action) {}

        @Override
        public void forEachRemaining(Consumer consumer) {

        }

        @Override
        public void forEachRemaining(Object o) {
            forEachByte((ByteConsumer) o);
        }
    };

    byte nextByte();

    default void forEachByte( ByteConsumer action )
    {
        Objects.requireNonNull(action);
        while( hasNext() )
        {
            action.accept(nextByte());
        }
    }

    default Byte nextBoxed()
    {
        return nextByte();
    }

    @Override
    default void forEachRemaining( Consumer consumer )
    {
        if( consumer instanceof ByteConsumer )
        {
            this.forEachByte((ByteConsumer) consumer);
        }
        else
        {
            Objects.requireNonNull(consumer);
            this.forEachByte(consumer::accept);
        }
    }

    /**
     * The erased raw signature takes Object; the argument must be a ByteConsumer, or the cast
     * throws ClassCastException.
     */
    @Override
    default void forEachRemaining(Object o)
    {
        forEachByte((ByteConsumer) o);
    }

    @Override
    default Object next()
    {
        return nextBoxed();
    }
}
