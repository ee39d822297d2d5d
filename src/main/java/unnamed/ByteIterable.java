/*
 * Adapts a source of primitive bytes to Iterable<Byte>, with forEachByte reading a fresh
 * byteIterator to the end.
 */
package unnamed;

import java.util.Iterator;

public interface ByteIterable extends Iterable<Byte>
{
    ByteIterator EMPTY = ByteIterator.EMPTY;

    ByteIterable EMPTY_ITERABLE = () -> ByteIterable.EMPTY;

    ByteIterator byteIterator();

    @Override
    default Iterator<Byte> iterator()
    {
        return byteIterator();
    }

    /**
     * Each call starts a new iterator, so repeated calls visit all elements again.
     */
    default void forEachByte(ByteConsumer action)
    {
        ByteIterator it = byteIterator();
        while(it.hasNext())
        {
            action.accept(it.nextByte());
        }
    }
}
