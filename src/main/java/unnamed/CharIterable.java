/*
 * Adapts a source of primitive chars to Iterable<Character>, handing out charIterator() as the
 * boxed iterator.
 */
package unnamed;

import java.util.Iterator;

public interface CharIterable extends Iterable<Character>
{
    CharIterator EMPTY = CharIterator.EMPTY;

    CharIterable EMPTY_ITERABLE = () -> CharIterable.EMPTY;

    CharIterator charIterator();

    @Override
    default Iterator<Character> iterator()
    {
        return charIterator();
    }
}
