/*
 * Lets a source of primitive doubles be used as Iterable<Double>, for forEachDouble loops and as
 * an ordered Spliterator.OfDouble, all built from doubleIterator(). The boxed iterator is whatever
 * doubleIterator returns.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.PrimitiveIterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;

public interface DoubleIterable extends Iterable<Double>
{
    /**
     * Shared empty iterator used by EMPTY_ITERABLE; both forEachRemaining forms return at once.
     */
    PrimitiveIterator.OfDouble EMPTY = new PrimitiveIterator.OfDouble()
    {
        @Override
        public double nextDouble()
        {
            throw new NoSuchElementException("No elements in empty iterator!");
        }

        @Override
        public boolean hasNext()
        {
            return false;
        }

        @Override
        public void forEachRemaining(DoubleConsumer consumer)
        {

        }

        @Override
        public void forEachRemaining(Consumer<? super Double> consumer)
        {

        }
    };

    DoubleIterable EMPTY_ITERABLE = () -> DoubleIterable.EMPTY;

    PrimitiveIterator.OfDouble doubleIterator();

    @Override
    default Iterator<Double> iterator()
    {
        return doubleIterator();
    }

    default void forEachDouble(DoubleConsumer consumer)
    {
        PrimitiveIterator.OfDouble it = doubleIterator();
        while(it.hasNext())
        {
            consumer.accept(it.nextDouble());
        }
    }

    default Spliterator.OfDouble doubleSpliterator()
    {
        // Size is reported as unknown since only an iterator is available; ORDERED keeps the
        // iteration order for streams built from it.
        return Spliterators.spliteratorUnknownSize(
                this.doubleIterator(),
                Spliterator.ORDERED
        );
    }

    /**
     * Raw override so the Iterable<Double> spliterator is the primitive one.
     */
    @Override
    default Spliterator spliterator()
    {
        return doubleSpliterator();
    }
}
