/*
 * Iterator over primitive booleans built on raw PrimitiveIterator. Implementers supply hasNext and
 * nextBoolean, and the other methods are routed through forEachBoolean or nextBoxed. The boxed
 * next and both forEachRemaining forms all end in those two, so the primitive loop is where
 * elements are read.
 */
package unnamed;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.PrimitiveIterator;
import java.util.function.Consumer;

@SuppressWarnings("unchecked")
public interface BooleanIterator extends PrimitiveIterator
{
    /**
     * Shared iterator with no elements; its forEach methods return without calling the action.
     */
    BooleanIterator EMPTY = new BooleanIterator() {
        @Override
        public boolean nextBoolean() {
            throw new NoSuchElementException(
                    "Empty boolean iterator has no elements!");
        }

        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public void forEachBoolean(BooleanConsumer action) {}

        @Override
        public void forEachRemaining(Consumer consumer) {

        }

        @Override
        public void forEachRemaining(Object o) {
            forEachBoolean((BooleanConsumer) o);
        }
    };

    boolean nextBoolean();

    default void forEachBoolean( BooleanConsumer action )
    {
        Objects.requireNonNull(action);
        while( hasNext() )
        {
            action.accept(nextBoolean());
        }
    }

    default Boolean nextBoxed()
    {
        return nextBoolean();
    }

    @Override
    default void forEachRemaining( Consumer consumer )
    {
        // A BooleanConsumer is passed straight through; any other Consumer is wrapped so each
        // boolean is boxed before it reaches accept.
        if( consumer instanceof BooleanConsumer )
        {
            this.forEachBoolean((BooleanConsumer) consumer);
        }
        else
        {
            Objects.requireNonNull(consumer);
            this.forEachBoolean(consumer::accept);
        }
    }

    @Override
    default void forEachRemaining(Object o)
    {
        forEachBoolean((BooleanConsumer) o);
    }

    @Override
    default Object next()
    {
        return nextBoxed();
    }
}
