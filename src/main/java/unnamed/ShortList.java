/*
 * Read-only indexed list of primitive shorts: implementers give size and getShort, and the
 * defaults build iterators, sublist views and array copies from those two. Views and iterators
 * read the source live rather than copying it. Static helpers supply content-based equality,
 * ordering, hashing and text, which AbstractShortList wires into equals, hashCode, compareTo and
 * toString, so its instances with the same elements are equal whatever their concrete class. EMPTY
 * and the of factories give ready-made instances.
 */
package unnamed;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Consumer;

public interface ShortList extends ShortIterable, Sized
{

    /**
     * The single-argument of(short) overload is picked over the varargs one, giving a one-element
     * list holding 0.
     */
    ShortList ZERO = of((short)0);

    short getShort(int index);

    default boolean isEmpty()
    {
        return size() == 0;
    }

    @Override
    default ShortIterator shortIterator()
    {
        // Covers the whole list as the half-open range from 0 to size().
        return shortIteratorBetween(0, size());
    }

    /**
     * Walks the half-open range [from, to) by calling getShort, so from 2 to 4 yields getShort(2)
     * then getShort(3). Only the upper end is checked here; indexes outside the list are left to
     * getShort.
     */
    default ShortIterator shortIteratorBetween(int from, int to)
    {
        return new ShortIterator()
        {
            private int position = from;

            @Override
            public short nextShort()
            {
                if (position >= to)
                {
                    throw new NoSuchElementException(String.format(
                            "Index %s out of allowed range [%d, %d[!",
                            position, from, to
                    ));
                }

                return ShortList.this.getShort(position++);
            }

            @Override
            public boolean hasNext()
            {
                return position < to;
            }
        };
    }

    @Override
    default Iterator<Short> iterator()
    {
        // Returns the boxed list iterator, so for-each loops see Short objects rather than going
        // through shortIterator.
        return listIterator();
    }

    default ListIterator<Short> listIterator()
    {
        // index is the cursor between elements: after two next calls it is 2, previousIndex gives
        // 1, and previous returns getShort(1) and moves the cursor back to 1.
        return new ListIterator()
        {

            private int index = 0;

            @Override
            public boolean hasNext()
            {
                // size() is read on each call, so the bound follows the list's current size.
                return index < size();
            }

            public Short nextShort()
            {
                if (index < size()) {
                    return getShort(index++);
                } else {
                    throw new NoSuchElementException("index: " + index);
                }
            }

            @Override
            public boolean hasPrevious()
            {
                return index > 0;
            }

            public Short previousShort()
            {
                if (index == 0) {
                    throw new NoSuchElementException("index: -1");
                } else {
                    return getShort(--index);
                }
            }

            @Override
            public int nextIndex()
            {
                return index;
            }

            @Override
            public int previousIndex()
            {
                return index - 1;
            }

            @Override
            public void remove()
            {
                // The iterator is read-only; remove, set and add all throw
                // UnsupportedOperationException.
                throw new UnsupportedOperationException();
            }

            public void setShort(Short s)
            {
                throw new UnsupportedOperationException();
            }

            public void addShort(Short s)
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public void add(Object s)
            {
                // The Short cast runs first, so a non-Short argument throws ClassCastException
                // before the unsupported-operation error.
                addShort((Short) s);
            }

            @Override
            public void set(Object s)
            {
                setShort((Short) s);
            }

            @Override
            public Object previous()
            {
                return previousShort();
            }

            @Override
            public Object next()
            {
                return nextShort();
            }
        };
    }

    /**
     * Returns a view of [fromIndex, toIndex) that reads through to this list; nothing is copied.
     * An empty range gives the shared EMPTY list.
     */
    default AbstractShortList subList(int fromIndex, int toIndex)
    {
        if (fromIndex < 0)
            throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
        if (toIndex > size())
            throw new IndexOutOfBoundsException("toIndex = " + toIndex);
        if (fromIndex > toIndex)
            throw new IllegalArgumentException("fromIndex(" + fromIndex +
                    ") > toIndex(" + toIndex + ")");
        final int len = toIndex - fromIndex;
        return len == 0 ? EMPTY : new AbstractShortList()
        {

            @Override
            public int size()
            {
                return len;
            }

            @Override
            public short getShort(int i)
            {
                // An index below len maps to parent index i + fromIndex: subList(2, 5) has len 3,
                // and its getShort(1) reads parent index 3.
                if (i < len) {
                    return ShortList.this.getShort(i + fromIndex);
                } else{
                    throw new IndexOutOfBoundsException("No such element: " + i);
                }
            }

            @Override
            public AbstractShortList subList(int from, int to)
            {
                if (from < 0)
                    throw new IndexOutOfBoundsException("fromIndex = " + from);
                if (to > len)
                    throw new IndexOutOfBoundsException("toIndex = " + to);
                if (from > to)
                    throw new IllegalArgumentException("fromIndex(" + from +
                            ") > toIndex(" + to + ")");
                // Nested views are flattened onto the parent by adding the offset: subList(2,
                // 5).subList(1, 3) becomes subList(3, 5) of the original, so views never stack.
                return ShortList.this.subList(fromIndex + from, fromIndex + to);
            }
        };
    }

    default AbstractShortList tail(int i)
    {
        // Starts at the index Indexes.resolve gives for i and runs to the end.
        return subList(Indexes.resolve(i, this), this.size());
    }

    default short[] toShortArray()
    {
        // Empty lists return the EmptyArrays.EMPTY_SHORT_ARRAY constant rather than a new array.
        if (isEmpty()) {
            return EmptyArrays.EMPTY_SHORT_ARRAY;
        } else {
            short[] array = new short[size()];
            copyTo(array, 0);
            return array;
        }
    }

    /**
     * Copies every element starting at offset and returns the index after the last write: size 3
     * at offset 2 fills slots 2 to 4 and returns 5.
     */
    default int copyTo(short[] array, int offset)
    {
        return copyTo(array, offset, 0, size());
    }

    /**
     * Copies count elements starting at from; the target needs room from offset to offset + count
     * - 1, or the write throws ArrayIndexOutOfBoundsException.
     */
    default int copyTo(short[] array, int offset, int from, int count)
    {
        ShortIterator it = shortIteratorBetween(from, from + count);
        while( it.hasNext() )
        {
            array[offset++] = it.nextShort();
        }
        return offset;
    }

    /**
     * Shared empty list returned by subList for empty ranges; its overrides answer directly
     * instead of iterating.
     */
    static AbstractShortList EMPTY = new AbstractShortList()
    {
        @Override
        public int size()
        {
            return 0;
        }

        @Override
        public short getShort(int i)
        {
            throw new IndexOutOfBoundsException("Empty indexable has no elements!");
        }

        @Override
        public boolean isEmpty()
        {
            return true;
        }

        @Override
        public int copyTo(short[] array, int offset)
        {
            return offset;
        }

        @Override
        public int copyTo(short[] array, int offset, int from, int count)
        {
            return offset;
        }

        @Override
        public short[] toShortArray()
        {
            return EmptyArrays.EMPTY_SHORT_ARRAY;
        }

        @Override
        public Iterator<Short> iterator()
        {
            return Lists.emptyIterator();
        }

        @Override
        public ListIterator<Short> listIterator()
        {
            return Lists.emptyListIterator();
        }

        @Override
        public ShortIterator shortIterator()
        {
            return Lists.EMPTY_SHORT_ITERATOR;
        }

        @Override
        public int compareToList(ShortList n)
        {
            // An empty list sorts before any non-empty one, matching compareContents.
            return n.isEmpty() ? 0 : -1;
        }

        @Override
        public String toString()
        {
            return "[]";
        }

        @Override
        public int hashCode()
        {
            // 1 is what contentHashCode yields for no elements, keeping hashCode consistent with
            // the content-based equals.
            return 1;
        }

        @Override
        public boolean equals(Object obj)
        {
            // Equal to any empty ShortList, whatever its class.
            return obj instanceof ShortList && ((ShortList) obj).isEmpty();
        }

        @Override
        public void forEach(Consumer<? super Short> consumer)
        {

        }

        @Override
        public int compareTo(Object obj)
        {
            return compareToList((ShortList) obj);
        }
    };

    /**
     * Wraps the given array itself, so later writes to that array show through the list; an index
     * outside it throws ArrayIndexOutOfBoundsException.
     */
    static AbstractShortList of(short... elements)
    {
        final short[] array = elements;
        return new AbstractShortList()
        {
            @Override
            public int size()
            {
                return array.length;
            }

            @Override
            public short getShort(int i)
            {
                return array[i];
            }
        };
    }

    /**
     * One-element list that holds the value directly; only index 0 is valid.
     */
    static AbstractShortList of(short value)
    {
        final short single = value;
        return new AbstractShortList()
        {
            @Override
            public int size()
            {
                return 1;
            }

            @Override
            public short getShort(int i)
            {
                if( i == 0 )
                {
                    return single;
                }
                else throw new IndexOutOfBoundsException(String.format(
                        "Index %d for indexable of size 1!", i
                ));
            }

            @Override
            public boolean isEmpty()
            {
                return false;
            }

            // Builds a new array each call, so changing the result does not affect the list.
            @Override
            public short[] toShortArray()
            {
                return new short[] {single};
            }

            @Override
            public int copyTo(short[] array, int offset)
            {
                // Writes just the one element and returns the next free slot, offset + 1.
                array[offset] = single;
                return offset + 1;
            }
        };
    }

    /**
     * Renders the elements inside brackets, separated by commas without spaces; an empty list
     * gives "[]".
     */
    static String describe(ShortList n)
    {
        if(n.isEmpty())
        {
            return "[]";
        }
        StringBuilder builder = new StringBuilder();
        // The first element is appended on its own so that each later one can be prefixed with a
        // comma.
        builder.append('[').append(n.getShort(0));
        ShortIterator it = n.tail(1).shortIterator();
        while(it.hasNext())
        {
            builder.append(',').append(it.nextShort());
        }
        builder.append(']');
        return builder.toString();
    }

    /**
     * Compares contents of two short lists element by element. Lists of
     * different sizes are never equal.
     *
     * @return true if contents are equal
     */
    static boolean contentEquals(ShortList n, ShortList other)
    {
        if (n == other)
        {
            return true;
        }
        if (n.size() != other.size())
        {
            return false;
        }

        ShortIterator it = n.shortIterator();
        ShortIterator otherIt = other.shortIterator();

        while (it.hasNext() && otherIt.hasNext())
        {
            if (it.nextShort() != otherIt.nextShort())
            {
                return false;
            }
        }
        // Sizes already match, so this is true once the loop ends without a mismatch.
        return !it.hasNext() && !otherIt.hasNext();
    }

    static boolean contentEquals(ShortList n, Object obj)
    {
        if (obj instanceof ShortList)
        {
            return contentEquals(n, (ShortList) obj);
        }
        else return false;
    }

    /**
     * Lexicographically compares two short lists, stopping at the first
     * differing element.
     *
     * @return 0 if elements AND order of elements are the same as in other,
     * negative integer if n is smaller or shorter than other, positive
     * otherwise.
     */
    static int compareContents(ShortList n, ShortList other)
    {
        ShortIterator it = n.shortIterator();
        ShortIterator otherIt = other.shortIterator();

        // [1,2] against [1,2,3] runs out of the first list and returns -1; [1,5] against [1,2,9]
        // stops at 5 versus 2 with a positive result.
        while (it.hasNext() && otherIt.hasNext())
        {
            int compare = Short.compare(it.nextShort(), otherIt.nextShort());
            if (compare != 0)
            {
                return compare;
            }
        }
        if (it.hasNext())
        {
            return 1;
        }
        else if (otherIt.hasNext())
        {
            return -1;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Same 31-based formula as java.util.List.hashCode; for the elements 1 and 2 the hash goes 1,
     * then 32, then 994.
     */
    static int contentHashCode(ShortList n)
    {
        int hash = 1;
        ShortIterator it = n.shortIterator();
        while (it.hasNext())
        {
            hash = 31 * hash + Short.hashCode(it.nextBoxed());
        }
        return hash;
    }

    /**
     * Base for concrete lists that turns the static content helpers into equals, hashCode,
     * toString and compareTo, so equal contents give equal hashes.
     */
    abstract static class AbstractShortList implements Comparable, ShortList
    {
        public int compareToList(ShortList n)
        {
            // A null list fails here with NullPointerException instead of inside compareContents.
            Objects.requireNonNull(n);
            return ShortList.compareContents(this, n);
        }

        @Override
        public int hashCode()
        {
            return ShortList.contentHashCode(this);
        }

        @Override
        public boolean equals(Object obj)
        {
            return ShortList.contentEquals(this, obj);
        }

        @Override
        public String toString()
        {
            return ShortList.describe(this);
        }

        @Override
        public int compareTo(Object obj)
        {
            // Raw Comparable: a non-ShortList argument throws ClassCastException at the cast.
            return compareToList((ShortList) obj);
        }
    }
}
