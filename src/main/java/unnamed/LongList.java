/*
 * Defines a read-only list of primitive longs whose implementors supply only size and getLong;
 * iteration, sub-ranges, copying, formatting and mapping are built on those calls. Iterators and
 * sub-lists read through getLong on demand instead of taking snapshots. AbstractLongList routes
 * equals, hashCode, toString and compareTo to the static helpers, so instances with equal contents
 * are equal, hash alike and compare as 0. A shared EMPTY instance answers its queries without
 * iterating and is returned for zero-length sub-lists.
 */
package unnamed;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.PrimitiveIterator;
import java.util.function.Consumer;
import java.util.function.LongFunction;

public interface LongList extends Sized, LongIterable {
    long getLong(int index);

    default boolean hasNoElements() {
        return size() == 0;
    }

    @Override
    default PrimitiveIterator.OfLong longIterator() {
        return rangeIterator(0, size());
    }

    /**
     * The end bound is fixed when the iterator is created and is exclusive; start is not
     * range-checked here, so a bad index surfaces from getLong.
     */
    default PrimitiveIterator.OfLong rangeIterator(int start, int end) {
        return new PrimitiveIterator.OfLong() {
            private int next = start;

            @Override
            public long nextLong() {
                if (next >= end) {
                    throw new NoSuchElementException(String.format("Index %s out of allowed range [%d, %d[!", next, start, end));
                }
                return getLong(next++);
            }

            @Override
            public boolean hasNext() {
                return next < end;
            }
        };
    }

    @Override
    default Iterator<Long> iterator() {
        // Goes through listIterator, so each element is boxed to Long.
        return listIterator();
    }

    default ListIterator<Long> listIterator() {
        return new ListIterator<Long>() {
            private int index = 0;

            @Override
            public boolean hasNext() {
                // Reads size() on every call rather than caching it.
                return index < size();
            }

            @Override
            public Long next() {
                if (index >= size()) {
                    throw new NoSuchElementException("index: " + index);
                }
                return getLong(index++);
            }

            @Override
            public boolean hasPrevious() {
                return index > 0;
            }

            @Override
            public Long previous() {
                if (index == 0) {
                    throw new NoSuchElementException("index: -1");
                }
                // Decrements before reading, so next() followed by previous() returns the same
                // element: after next() yields index 0, index is 1 and previous() reads getLong(0)
                // again.
                return getLong(--index);
            }

            @Override
            public int nextIndex() {
                return index;
            }

            @Override
            public int previousIndex() {
                return index - 1;
            }

            @Override
            public void remove() {
                // The iterator is read-only; remove, set and add all throw.
                throw new UnsupportedOperationException();
            }

            @Override
            public void set(Long aLong) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void add(Long aLong) {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Checks run in order: negative start, end past size, then start after end. A valid range
     * yields a view with no copy, or the shared EMPTY when it is empty.
     */
    default AbstractLongList subList(int fromIndex, int toIndex) {
        if (fromIndex < 0)
            throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
        if (toIndex > size())
            throw new IndexOutOfBoundsException("toIndex = " + toIndex);
        if (fromIndex > toIndex)
            throw new IllegalArgumentException("fromIndex(" + fromIndex +
                    ") > toIndex(" + toIndex + ")");
        final int size = toIndex - fromIndex;
        return size == 0 ? EMPTY : new AbstractLongList() {
            @Override
            public int size() {
                return size;
            }
            @Override
            public long getLong(int i) {
                if (i >= size)
                    throw new IndexOutOfBoundsException("No such element: " + i);
                // Offsets into the parent, e.g. subList(2, 5).getLong(0) reads parent index 2.
                return LongList.this.getLong(i + fromIndex);
            }
            @Override
            public AbstractLongList subList(int from, int to) {
                if (from < 0)
                    throw new IndexOutOfBoundsException("fromIndex = " + from);
                if (to > size)
                    throw new IndexOutOfBoundsException("toIndex = " + to);
                if (from > to)
                    throw new IllegalArgumentException("fromIndex(" + from +
                            ") > toIndex(" + to + ")");
                // Re-bases onto the outer list so views do not stack: subList(2, 8).subList(1, 3)
                // becomes subList(3, 5) of the outer list.
                return LongList.this.subList(fromIndex+from, fromIndex+to);
            }
        };
    }

    /**
     * Indexes.resolve decides how fromIndex is read, including any negative value, before the
     * bounds checks of subList run.
     */
    default AbstractLongList tail(int fromIndex) {
        return subList(Indexes.resolve(fromIndex, this), size());
    }

    default long[] toLongArray() {
        // An empty list returns the shared empty array instead of allocating one.
        if (hasNoElements())
            return EmptyArrays.EMPTY_LONG_ARRAY;
        final long[] array = new long[size()];
        copyTo(array, 0);
        return array;
    }

    default int copyTo(final long[] target, int offset) {
        // Returns the position just after the last written slot.
        return copyRange(target, offset, 0, size());
    }

    default int copyRange(final long[] target, int offset, int from, int count) {
        // Writes count elements starting at target[offset] and returns offset + count, e.g. offset
        // 4 with count 3 returns 7. A target that is too short throws
        // ArrayIndexOutOfBoundsException partway through.
        final PrimitiveIterator.OfLong ol = rangeIterator(from, from + count);
        while (ol.hasNext()) {
            target[offset++] = ol.nextLong();
        }
        return offset;
    }

    /**
     * Implements raw Comparable, so compareTo casts its argument to LongList and throws
     * ClassCastException for any other type.
     */
    abstract class AbstractLongList implements Comparable, LongList {
        public int compareWith(final LongList w) {
            // A null list is rejected with NullPointerException before comparing.
            Objects.requireNonNull(w);
            return compareLists(this, w);
        }

        @Override
        public int hashCode() {
            return hashLists(this);
        }

        @Override
        public boolean equals(final Object obj) {
            return equalsAny(this, obj);
        }

        @Override
        public String toString() {
            return format(this);
        }

        @Override
        public int compareTo(Object o) {
            return compareWith((LongList) o);
        }
    }

    static AbstractLongList of(long ... values) {
        // Reads the given array directly without copying, so later writes to that array show
        // through; no input still gives a new instance, which equals EMPTY by content.
        return new AbstractLongList() {
            @Override
            public int size() {
                return values.length;
            }

            @Override
            public long getLong(int i) {
                return values[i];
            }
        };
    }

    static String format(final LongList list) {
        if (list.hasNoElements()) {
            return "[]";
        } else {
            final StringBuilder builder = new StringBuilder();
            // The first element is written without a separator and every later one is prefixed
            // with a comma, so [3, 1, 4] formats as "[3,1,4]".
            builder.append('[').append(list.getLong(0));
            final PrimitiveIterator.OfLong ol = list.tail(1).longIterator();
            while (ol.hasNext()) {
                builder.append(',').append(ol.nextLong());
            }
            builder.append(']');
            return builder.toString();
        }
    }

    static boolean contentEquals(final LongList first, final LongList second) {
        if (first == second) {
            return true;
        }
        // Different sizes decide inequality without reading any elements.
        if (first.size() != second.size()) {
            return false;
        }
        final PrimitiveIterator.OfLong ol = first.longIterator();
        final PrimitiveIterator.OfLong ol1 = second.longIterator();
        while (ol.hasNext() && ol1.hasNext()) {
            if (ol.nextLong() != ol1.nextLong()) {
                return false;
            }
        }
        // Equal only if both iterators ran out together.
        return !ol.hasNext() && !ol1.hasNext();
    }

    static boolean equalsAny(final LongList list, final Object obj) {
        if (obj instanceof LongList) {
            return contentEquals(list, (LongList) obj);
        }
        return false;
    }

    /**
     * Lexicographic order: the first differing element decides, otherwise the longer list is
     * greater. For example, [1, 3] against [1, 2, 9] returns 1, and [1, 2] against [1, 2, 0]
     * returns -1.
     */
    static int compareLists(final LongList first, final LongList second) {
        final PrimitiveIterator.OfLong ol = first.longIterator();
        final PrimitiveIterator.OfLong ol1 = second.longIterator();
        while (ol.hasNext() && ol1.hasNext()) {
            final int result = Long.compare(ol.nextLong(), ol1.nextLong());
            if (result != 0) {
                return result;
            }
        }
        if (ol.hasNext()) {
            return 1;
        } else if (ol1.hasNext()) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Follows the List.hashCode formula using Long.hashCode, so [5] hashes to 31 * 1 + 5 = 36 and
     * an empty list to 1.
     */
    static int hashLists(final LongList list) {
        int hash = 1;
        final PrimitiveIterator.OfLong ol = list.longIterator();
        while (ol.hasNext()) {
            hash = 31 * hash + Long.hashCode(ol.next());
        }
        return hash;
    }

    default <E> ListLike<E> mapToObj(LongFunction<E> function) {
        // A view that applies the function on every get with no caching; its size tracks this
        // list.
        return new ListLike.Base<E>() {
            @Override
            public int size() {
                return LongList.this.size();
            }

            @Override
            public E get(int i) {
                return function.apply(LongList.this.getLong(i));
            }
        };
    }

    // Shared list without elements.
    AbstractLongList EMPTY = new AbstractLongList() {
        @Override
        public int size() {
            return 0;
        }

        @Override
        public long getLong(int index) {
            // Any index is out of range.
            throw new IndexOutOfBoundsException("Empty indexable has no elements!");
        }

        @Override
        public boolean hasNoElements() {
            return true;
        }

        @Override
        public long[] toLongArray() {
            return EmptyArrays.EMPTY_LONG_ARRAY;
        }

        @Override
        public int copyTo(long[] target, int offset) {
            // Nothing is written, so the offset comes back unchanged.
            return offset;
        }

        @Override
        public int copyRange(long[] target, int offset, int from, int count) {
            return offset;
        }

        @Override
        public Iterator<Long> iterator() {
            return Lists.emptyIterator();
        }

        @Override
        public ListIterator<Long> listIterator() {
            return Lists.emptyListIterator();
        }

        @Override
        public PrimitiveIterator.OfLong longIterator() {
            return Lists.EMPTY_LONG_ITERATOR;
        }

        @Override
        public int compareWith(final LongList w) {
            // Matches compareLists: empty equals empty and is less than any non-empty list.
            return w.hasNoElements() ? 0 : -1;
        }

        @Override
        public String toString() {
            return "[]";
        }

        @Override
        public int hashCode() {
            // Same value hashLists gives for an empty list, keeping hashCode consistent with
            // equals.
            return 1;
        }

        @Override
        public boolean equals(final Object obj) {
            // Equal to any LongList with no elements, whatever its class.
            return obj instanceof LongList && ((LongList) obj).hasNoElements();
        }

        @Override
        public <E> ListLike<E> mapToObj(LongFunction<E> function) {
            return ListLike.empty();
        }

        @Override
        public void forEach(Consumer<? super Long> consumer) {

        }
    };
}
