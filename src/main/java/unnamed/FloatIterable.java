/*
 * Adapts a source of primitive floats to Iterable<Float>, handing out floatIterator() as the boxed
 * iterator.
 */
package unnamed;

import java.util.Iterator;

public interface FloatIterable extends Iterable<Float>
{
    FloatIterator EMPTY = FloatIterator.EMPTY;

    FloatIterable EMPTY_ITERABLE = () -> FloatIterable.EMPTY;

    FloatIterator floatIterator();

    @Override
    default Iterator<Float> iterator()
    {
        return floatIterator();
    }
}
