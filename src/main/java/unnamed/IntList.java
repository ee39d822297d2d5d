/*
 * Defines a read-only indexed list of ints whose defaults need only size and getInt. Iteration,
 * range iteration, bulk copying, sub-lists, prefixes and suffixes are all built from index reads.
 * A sub-list keeps its parent and an offset and translates every index, and a sub-list of a
 * sub-list is taken from the parent directly, so views never stack. AbstractIntList replaces the
 * collection's equals, hashCode, toString and compareTo with the list helpers at the end, which
 * compare elements pairwise in index order. The of and singleton factories and the EMPTY_LIST
 * constant are ready-made implementations.
 */
package unnamed;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.PrimitiveIterator;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

/**
 * A generalized immutable List that stores primitive data
 */
@SuppressWarnings("javadoc")
public interface IntList extends IntCollection {
    /**
     * Get the single value stored at the given index
     */
    int getInt(int index);

    /**
     * An empty, immutable indexable object
     */
    @SuppressWarnings("unchecked")
    AbstractIntList EMPTY_LIST = new AbstractIntList() {
        @Override
        public int size() {
            return 0;
        }

        @Override
        public int getInt(int index) {
            throw new IndexOutOfBoundsException("Empty indexable has no elements!");
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public int[] toIntArray() {
            return EmptyArrays.EMPTY_INTS;
        }

        @Override
        public int copyInto(int[] array, int index) {
            return index;
        }

        @Override
        public int copyRangeInto(int[] array, int index, int fromIndex, int count) {
            return index;
        }

        @Override
        public Iterator<Integer> iterator() {
            return Lists.emptyIterator();
        }

        @Override
        public ListIterator<Integer> listIterator() {
            return Lists.emptyListIterator();
        }

        @Override
        public PrimitiveIterator.OfInt intIterator() {
            return Lists.EMPTY_INT_ITERATOR;
        }

        @Override
        public void forEachInt(IntConsumer consumer) {
        }

        @Override
        public void forEach(Consumer<? super Integer> action) {
        }

        // An empty list sorts before every non-empty list and ties with any other empty list,
        // which matches compareLists.
        @Override
        public int compareToList(IntList l) {
            return l.isEmpty() ? 0 : -1;
        }

        @Override
        public String toString() {
            return "[]";
        }

        @Override
        public int hashCode() {
            // Returns 1 because that is what hashList yields for no elements, so empty lists hash
            // alike whichever implementation they use.
            return 1;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof IntList && ((IntList) obj).isEmpty();
        }

        @Override
        public int compareTo(Object _o){
            // Casts the argument to IntList, so comparing with any other type throws
            // ClassCastException.
            return compareToList((IntList)_o);
        }
    };

    /**
     * An immutable, indexable containing only zero
     */
    AbstractIntList ZERO = IntList.singleton(0);

    @Override
    default boolean isEmpty() {
        return this.size() == 0;
    }

    /**
     * Get an iterator iterating all values in this object
     */
    @Override
    default PrimitiveIterator.OfInt intIterator() {
        return intIteratorRange(0, size());
    }

    /**
     * Get an iterator iterating all values in this object
     * between index from (inclusive) and index to (exclusive)
     */
    default PrimitiveIterator.OfInt intIteratorRange(final int from, final int to) {
        final IntList self = this;

        return new PrimitiveIterator.OfInt() {
            // next is the absolute index of the next element; it runs from from up to, but not
            // including, to.
            private int next = from;

            @Override
            public int nextInt() {
                if (next >= to) {
                    // Once next reaches to, further calls throw rather than reading past the
                    // range.
                    throw new NoSuchElementException(String.format("Index %s out of allowed range [%d, %d[!", next, from, to));
                }
                return self.getInt(next++);
            }

            @Override
            public boolean hasNext() {
                return next < to;
            }
        };
    }

    @Override
    default Iterator<Integer> iterator() {
        // Iterates through the list iterator, so each element is boxed into an Integer.
        return listIterator();
    }

    /**
     * Get an iterator in order iterating all values in this object
     */
    default ListIterator<Integer> listIterator() {
        final IntList self = this;
        return new ListIterator<Integer>() {
            // The cursor sits between elements: next reads at the cursor and then advances, while
            // previous steps back and then reads. Alternating next and previous therefore returns
            // the same element.
            private int cursor = 0;

            @Override
            public boolean hasNext() {
                return cursor < self.size();
            }

            @Override
            public Integer next() {
                if (cursor >= self.size()) {
                    throw new NoSuchElementException("index: " + cursor);
                }
                return self.getInt(cursor++);
            }

            @Override
            public boolean hasPrevious() {
                return cursor > 0;
            }

            @Override
            public Integer previous() {
                if (cursor == 0) {
                    throw new NoSuchElementException("index: -1");
                }
                return self.getInt(--cursor);
            }

            @Override
            public int nextIndex() {
                return cursor;
            }

            @Override
            public int previousIndex() {
                return cursor - 1;
            }

            // All mutating methods of this iterator throw UnsupportedOperationException, since the
            // list is read-only.
            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }

            @Override
            public void set(Integer integer) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void add(Integer integer) {
                throw new UnsupportedOperationException();
            }
        };
    }


    /**
     * Get a non strict subset of all possible values of this container between the given indexes
     */
    default AbstractIntList subList(final int fromIndex, final int toIndex) {
        final IntList self = this;
        if (fromIndex < 0)
            throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
        if (toIndex > size())
            throw new IndexOutOfBoundsException("toIndex = " + toIndex);
        if (fromIndex > toIndex)
            throw new IllegalArgumentException("fromIndex(" + fromIndex + ") > toIndex(" + toIndex + ")");
        int len = toIndex - fromIndex;
        final int len0 = len;
        final int offset = fromIndex;

        // An empty range returns the shared EMPTY_LIST rather than a view. Otherwise the view
        // stores its length and its start offset into self.
        return len == 0 ? IntList.EMPTY_LIST : new AbstractIntList() {
            @Override
            public int size() {
                return len0;
            }

            @Override
            public int getInt(int index) {
                if (index >= len0)
                    throw new IndexOutOfBoundsException("No such element: " + index);
                // Adds offset to map a view index to the parent's index; for example, getInt(1) on
                // subList(3, 7) reads self.getInt(4).
                return self.getInt(index + offset);
            }

            @Override
            public int copyRangeInto(int[] array, int index, int fromIndex, int count) {
                // Shifts fromIndex by offset and lets the parent do the copy, so any copyRangeInto
                // the parent overrides is reused.
                return self.copyRangeInto(array, index, fromIndex + offset, count);
            }

            @Override
            public AbstractIntList subList(int fromIndex, int toIndex) {
                if (fromIndex < 0)
                    throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
                if (toIndex > len0)
                    throw new IndexOutOfBoundsException("toIndex = " + toIndex);
                if (fromIndex > toIndex)
                    throw new IllegalArgumentException("fromIndex(" + fromIndex + ") > toIndex(" + toIndex + ")");
                // Re-slices self with absolute bounds, so subList(1, 3) of subList(3, 7) becomes
                // self.subList(4, 6), only one level deep.
                return self.subList(offset + fromIndex, offset + toIndex);
            }

            @Override
            public PrimitiveIterator.OfInt intIteratorRange(int from, int to) {
                // from and to are view indexes, shifted by offset into the parent.
                return self.intIteratorRange(from + offset, to + offset);
            }
        };
    }

    /**
     * Get a slice of all values including and after the given index
     */
    default AbstractIntList suffix(int index) {
        // The value returned by Indexes.checkIndex becomes the start and size() the end, so the
        // slice runs through the last element.
        return subList(Indexes.checkIndex(index, this), size());
    }

    /**
     * Get a slice of all values before the given index
     */
    default AbstractIntList prefix(int index) {
        // The value returned by Indexes.checkIndex becomes the exclusive end, so the element at
        // that index is left out.
        return subList(0, Indexes.checkIndex(index, this));
    }

    /**
     * Convert this indexable into a new int array
     */
    default int[] toIntArray() {
        // An empty list returns the shared EMPTY_INTS array instead of allocating a new one.
        if (isEmpty())
            return EmptyArrays.EMPTY_INTS;
        int[] array = new int[this.size()];
        copyInto(array, 0);
        return array;
    }

    @Override
    default int copyInto(int[] array, int index) {
        // Copies the whole list as the range starting at 0, so a subclass can override
        // copyRangeInto alone and have copyInto follow it.
        return copyRangeInto(array,index,0,size());
    }

    default int copyRangeInto(final int[] array, int index, int fromIndex, int count) {
        // Reads through intIteratorRange, so a list that overrides the range iterator controls how
        // copies read. For example, copying 4 values to position 10 returns 14.
        PrimitiveIterator.OfInt it = intIteratorRange(fromIndex, fromIndex + count);
        while (it.hasNext()) {
            array[index++] = it.nextInt();
        }
        return index;
    }

    /**
     * Wraps the array without copying it and adds no bounds check, so later writes to the array
     * show in the list and bad indexes fail with the array's exception.
     */
    static AbstractIntList of(final int... array) {
        return new AbstractIntList() {
            @Override
            public int size() {
                return array.length;
            }

            @Override
            public int getInt(int index) {
                return array[index];
            }
        };
    }

    /**
     * Handles the single value directly in the bulk methods instead of going through an iterator.
     */
    static AbstractIntList singleton(final int v) {
        return new AbstractIntList() {
            @Override
            public int size() {
                return 1;
            }

            @Override
            public int getInt(int index) {
                if (index != 0) {
                    throw new IndexOutOfBoundsException(String.format("Index %d for indexable of size 1!", index));
                }
                return v;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public int[] toIntArray() {
                return new int[]{v};
            }

            @Override
            public int copyInto(int[] array, int index) {
                array[index] = v;
                // Returns the next free position, one past the written value.
                return index + 1;
            }
        };
    }

    static String formatIntList(IntList l) {
        if (l.isEmpty()) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder();
        // The first element is appended before the loop, so each later one, taken from suffix(1),
        // can be prefixed with a comma.
        sb.append('[').append(l.getInt(0));
        PrimitiveIterator.OfInt i = l.suffix(1).intIterator();
        while (i.hasNext()) {
            sb.append(',').append(i.nextInt());
        }
        sb.append(']');
        return sb.toString();
    }

    static boolean equalLists(IntList a, IntList b) {
        // The same reference is equal at once, and lists of different sizes are unequal before any
        // element is read.
        if (a == b)
            return true;
        if (a.size() != b.size())
            return false;
        PrimitiveIterator.OfInt i1 = a.intIterator(), i2 = b.intIterator();
        while (i1.hasNext() && i2.hasNext()) {
            if (i1.nextInt() != i2.nextInt())
                return false;
        }
        return !i1.hasNext() && !i2.hasNext();
    }

    static boolean equalsList(IntList a, Object obj) {
        return obj instanceof IntList && IntList.equalLists(a, ((IntList) obj));
    }

    /**
     * Compares lexicographically, so the first differing pair decides; for example, [1,2,5]
     * against [1,3] gives -1 at index 1. When one list is a prefix of the other, the longer sorts
     * after, so [1,2] against [1,2,0] gives -1.
     */
    static int compareLists(IntList a, IntList b){
        PrimitiveIterator.OfInt i1 = a.intIterator(), i2 = b.intIterator();
        while(i1.hasNext() && i2.hasNext()){
            int c = Integer.compare(i1.nextInt(),i2.nextInt());
            if(c != 0)
                return c;
        }
        if(i1.hasNext()) return 1;
        if(i2.hasNext()) return -1;
        return 0;
    }

    static int hashList(IntList a){
        int r = 1;
        PrimitiveIterator.OfInt i = a.intIterator();
        while(i.hasNext()){
            // Builds a 31-based hash in index order from Integer.hashCode, which is the value
            // itself. For example, [1,2] gives 994, the same as AbstractIntCollection.
            r = 31*r + Integer.hashCode(i.next());
        }
        return r;
    }

    /**
     * Combines the collection base with the list helpers. compareTo takes an Object and casts it,
     * so an argument that is not an IntList throws ClassCastException.
     */
    abstract class AbstractIntList extends AbstractIntCollection implements Comparable, IntList{
        public int compareToList(IntList l){
            // A null list throws NullPointerException here rather than inside the iterator calls.
            Objects.requireNonNull(l);
            return IntList.compareLists(this,l);
        }

        @Override
        @SuppressWarnings("unchecked")
        public int hashCode(){
            return IntList.hashList(this);
        }

        @Override
        public boolean equals(Object obj){
            return IntList.equalsList(this,obj);
        }

        @Override
        public String toString(){
            return IntList.formatIntList(this);
        }

        @Override
        @SuppressWarnings("unchecked")
        public int compareTo(Object o){
            return compareToList((IntList)o);
        }
    }
}
