/*
 * Adapts a source of primitive booleans to Iterable<Boolean>, so for-each loops read it through
 * booleanIterator().
 */
package unnamed;

import java.util.Iterator;

public interface BooleanIterable extends Iterable<Boolean>
{
    BooleanIterator EMPTY = BooleanIterator.EMPTY;

    BooleanIterable EMPTY_ITERABLE = () -> BooleanIterable.EMPTY;

    BooleanIterator booleanIterator();

    @Override
    default Iterator<Boolean> iterator()
    {
        return booleanIterator();
    }
}
