/*
 * Iterator over primitive chars on raw PrimitiveIterator. Implementers give hasNext and nextChar,
 * and the boxed next and both forEachRemaining forms lead back to those through nextBoxed or
 * forEachChar. A CharConsumer gets unboxed chars, while a plain Consumer gets each char boxed.
 */
package unnamed;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.PrimitiveIterator;
import java.util.function.Consumer;

@SuppressWarnings("unchecked")
public interface CharIterator extends PrimitiveIterator
{
    /**
     * Shared empty iterator; nextChar throws NoSuchElementException and the forEach methods do
     * nothing.
     */
    CharIterator EMPTY = new CharIterator() {
        @Override
        public char nextChar() {
            throw new NoSuchElementException(
                    "Empty char iterator has no elements!");
        }

        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public void forEachChar(CharConsumer action) {}

        @Override
        public void forEachRemaining(Consumer consumer) {

        }

        @Override
        public void forEachRemaining(Object o) {
            forEachChar((CharConsumer) o);
        }
    };

    char nextChar();

    default void forEachChar( CharConsumer action )
    {
        Objects.requireNonNull(action);
        while( hasNext() )
        {
            action.accept(nextChar());
        }
    }

    default Character nextBoxed()
    {
        return nextChar();
    }

    @Override
    default void forEachRemaining( Consumer consumer )
    {
        // A CharConsumer takes the unboxed path; any other Consumer is null-checked and then fed
        // boxed Characters through a method reference.
        if( consumer instanceof CharConsumer )
        {
            this.forEachChar((CharConsumer) consumer);
        }
        else
        {
            Objects.requireNonNull(consumer);
            this.forEachChar(consumer::accept);
        }
    }

    @Override
    default void forEachRemaining(Object o)
    {
        forEachChar((CharConsumer) o);
    }

    @Override
    default Object next()
    {
        return nextBoxed();
    }
}
