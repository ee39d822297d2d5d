/*
 * Defines a read-only random access sequence of chars built on size() and charAt(int); every other
 * default method, from the iterators to copying, slicing and mapping, is derived from those two.
 * Views returned by subSequence, mapChars and of(...) read their source on each access, while
 * toCharArray and copy take a snapshot. The static describe, hashOf, contentEquals and
 * compareContent helpers look only at content and back toString, hashCode, equals and compareTo in
 * AbstractCharIndexable, so two such instances with the same chars are equal and hash alike.
 * subSequence and of(CharSequence) return the shared EMPTY for zero-length results.
 */
package unnamed;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * A random access collection of characters.
 */
public interface CharIndexable extends Sized, CharIterable {
    /**
     * The common empty {@code CharIndexable} instance.
     */
    AbstractCharIndexable EMPTY = new AbstractCharIndexable() {
        @Override
        public int size() {return 0;}

        @Override
        public char charAt(int index) {
            // Every index is out of range, since the size is 0.
            throw new IndexOutOfBoundsException("Empty indexable has no elements!");
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public CharIterator charIterator() {
            return Lists.EMPTY_CHAR_ITERATOR;
        }

        @Override
        public Iterator<Character> iterator() {
            return Lists.emptyIterator();
        }

        @Override
        public ListIterator<Character> listIterator() {
            return Lists.emptyListIterator();
        }

        @Override
        public char[] toCharArray() {
            return EmptyArrays.EMPTY_CHARS;
        }

        @Override
        public int copyTo(char[] dest, int destIndex) {
            // Nothing is written, so the next free position is the one passed in.
            return destIndex;
        }

        @Override
        public CharIndexable copy() {
            // With no contents there is nothing to snapshot, so the shared instance serves as its
            // own copy.
            return this;
        }

        @Override
        public <T> ListLike<T> mapChars(CharFunction<? extends T> mapper) {
            return ListLike.empty();
        }

        @Override
        public void forEach(Consumer<? super Character> consumer) {
        }

        @Override
        public int copyRangeTo(char[] dest, int destIndex, int srcStart, int length) {
            return destIndex;
        }
    };

    /**
     * Returns the character at the given index.
     * <br>
     * The indices in {@code CharIndexable} start with 0 at the first element
     * and continuously increase by 1. At no point may an index be missing,
     * i.e. all numbers between {@code 0} and {@code size() - 1} are valid indices.
     *
     * @param index the index (0-based)
     * @return the character with the given index
     * @throws IndexOutOfBoundsException if no element has the given index
     */
    char charAt(int index);

    default boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Returns a lazy view: mapper runs on every get, so a value read twice is computed twice, and
     * the view's size follows this sequence's size.
     */
    default <T> ListLike<T> mapChars(CharFunction<? extends T> mapper) {
        return new ListLike.Base<T>() {
            @Override
            public T get(int index) {
                return mapper.applyAsChar(CharIndexable.this.charAt(index));
            }

            @Override
            public int size() {
                return CharIndexable.this.size();
            }
        };
    }

    @Override
    default CharIterator charIterator() {
        return new CharIterator() {
            // hasNext and nextChar read size() at each step instead of caching it, so the iterator
            // sees the sequence's current length.
            private int index = 0;

            @Override
            public char nextChar() {
                if (index >= size())
                    throw new NoSuchElementException("index: " + index);
                return charAt(index++);
            }

            @Override
            public boolean hasNext() {
                return index < size();
            }
        };
    }

    /**
     * Iterates the half-open range [from, to); from = 2, to = 5 yields charAt(2), charAt(3) and
     * charAt(4). The bounds themselves are left to charAt.
     */
    default CharIterator rangeIterator(int from, int to) {
        return new CharIterator() {
            private int cursor = from;

            @Override
            public char nextChar() {
                if (cursor >= to)
                    throw new NoSuchElementException(String.format(
                            "Index %s out of allowed range [%d, %d[!", cursor, from, to));
                return charAt(cursor++);
            }

            @Override
            public boolean hasNext() {
                return cursor < to;
            }
        };
    }

    @Override
    default Iterator<Character> iterator() {
        // Delegates to the list iterator, so both share one read-only cursor implementation.
        return listIterator();
    }

    default ListIterator<Character> listIterator() {
        return new ListIterator<Character>() {
            // The cursor sits between elements: next reads at index and then advances, while
            // previous steps back first. After two next calls index is 2, and previous returns
            // charAt(1) and leaves index at 1.
            private int index = 0;

            @Override public boolean hasNext() {
                return index < size();
            }

            @Override
            public Character next() {
                if (index >= size())
                    throw new NoSuchElementException("index: " + index);
                return charAt(index++);
            }

            @Override
            public boolean hasPrevious() {
                return index > 0;
            }

            @Override
            public Character previous() {
                if (index == 0)
                    throw new NoSuchElementException("index: -1");
                return charAt(--index);
            }

            @Override
            public int nextIndex() {
                return index;
            }

            // Is -1 before the first element, as ListIterator requires.
            @Override
            public int previousIndex() {
                return index - 1;
            }

            // The sequence is read-only, so remove, set and add all throw.
            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }

            @Override
            public void set(Character character) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void add(Character character) {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Returns a view over [from, to) rather than a copy; from = 2, to = 5 gives length 3, and the
     * view's charAt(0) reads this sequence's charAt(2).
     */
    default AbstractCharIndexable subSequence(int from, int to) {
        if (from < 0)
            throw new IndexOutOfBoundsException("fromIndex = " + from);
        if (to > size())
            throw new IndexOutOfBoundsException("toIndex = " + to);
        if (from > to)
            throw new IllegalArgumentException("fromIndex(" + from +
                    ") > toIndex(" + to + ")");

        int length = (to - from);
        final int len = length;
        return length == 0 ? EMPTY : new AbstractCharIndexable() {
            @Override
            public int size() {
                return len;
            }

            @Override
            public char charAt(int index) {
                if (index >= len)
                    throw new IndexOutOfBoundsException("No such element: " + index);
                // Indices are shifted by from into the parent sequence.
                return CharIndexable.this.charAt(index + from);
            }

            // Slices the parent directly instead of wrapping this view, so views never nest: a
            // view of (2, 8) asked for (1, 3) returns parent.subSequence(3, 5).
            @Override
            public AbstractCharIndexable subSequence(int start, int end) {
                if (start < 0)
                    throw new IndexOutOfBoundsException("fromIndex = " + start);
                if (end > len)
                    throw new IndexOutOfBoundsException("toIndex = " + end);
                if (start > end)
                    throw new IllegalArgumentException("fromIndex(" + start +
                            ") > toIndex(" + end + ")");
                return CharIndexable.this.subSequence(from + start, from + end);
            }
        };
    }

    default AbstractCharIndexable substringFrom(int from) {
        return subSequence(Indexes.resolve(from, this), size());
    }

    default char[] toCharArray() {
        // Empty sequences share one array instead of allocating a new zero-length one.
        if (isEmpty())
            return EmptyArrays.EMPTY_CHARS;
        char[] values = new char[size()];
        // Fills the fresh array through copyTo, so an override of the copy path is used here too.
        copyTo(values, 0);
        return values;
    }

    default int copyTo(char[] data, int destIndex) {
        // Returns the index just past the last char written: copying 3 chars at destIndex 4
        // returns 7.
        return copyRangeTo(data, destIndex, 0, size());
    }

    default int copyRangeTo(char[] data, int destIndex, int srcStart, int length) {
        // The destination must have room for length chars from destIndex; the returned destIndex +
        // length is ready for a following copy.
        CharIterator it = rangeIterator(srcStart, srcStart + length);
        while (it.hasNext())
            data[destIndex++] = it.nextChar();
        return destIndex;
    }

    default CharIndexable copy() {
        // toCharArray gives a fresh array for non-empty content, so the copy does not follow later
        // changes to this source.
        return ArrayViews.wrapChars(toCharArray());
    }

    /**
     * The view reads length and chars from source on each call rather than copying them.
     */
    static AbstractCharIndexable of(CharSequence source) {
        if (source.length() == 0)
            return EMPTY;

        return new AbstractCharIndexable() {
            @Override
            public int size() {
                return source.length();
            }

            @Override
            public char charAt(int index) {
                return source.charAt(index);
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public CharIndexable copy() {
                return ArrayViews.wrapChars(toCharArray());
            }
        };
    }

    /**
     * Keeps a reference to the given array, so later writes to it show through; unlike the
     * CharSequence overload, a zero-length array still gets its own instance.
     */
    static AbstractCharIndexable of(char ... source) {
        return new AbstractCharIndexable() {
            @Override
            public int size() {
                return source.length;
            }

            @Override
            public char charAt(int index) {
                return source[index];
            }
        };
    }

    static String describe(CharIndexable d) {
        if (d.isEmpty())
            return "[]";

        StringBuilder builder = new StringBuilder();
        // Writes the first char before the loop so each later char can be prefixed by a comma; the
        // chars a, b, c give "[a,b,c]".
        builder.append('[').append(d.charAt(0));
        CharIterator it = d.substringFrom(1).charIterator();
        while (it.hasNext()) {
            builder.append(',').append(it.nextChar());
        }
        builder.append(']');
        return builder.toString();
    }

    static int hashOf(CharIndexable d) {
        // Same scheme as List.hashCode: start at 1 and fold each char in with factor 31. For "ab":
        // 31*1 + 97 = 128, then 31*128 + 98 = 4066; an empty sequence hashes to 1.
        int hash = 1;
        CharIterator it = d.charIterator();
        while (it.hasNext()) {
            hash = 31*hash + Character.hashCode(it.nextBoxed());
        }
        return hash;
    }

    static boolean contentEquals(CharIndexable d, CharIndexable other) {
        // Identity and size checks short-circuit before any char is compared.
        if (d == other)
            return true;
        if (d.size() != other.size())
            return false;
        CharIterator it1 = d.charIterator(),
                it2 = other.charIterator();
        while (it1.hasNext() && it2.hasNext())
            if (it1.nextChar() != it2.nextChar())
                return false;
        // Requires both iterators to be exhausted, so a length mismatch met during the scan still
        // yields false.
        return !it1.hasNext() && !it2.hasNext();
    }

    static boolean objectEquals(CharIndexable d, Object that) {
        // null and objects that are not CharIndexable are never equal.
        if (that instanceof CharIndexable)
            return contentEquals(d, (CharIndexable) that);
        return false;
    }

    /**
     * Lexicographic order: the first differing char decides, otherwise the shorter sequence is
     * smaller. "ab" against "abc" gives -1, and "b" against "abc" gives a positive value since 'b'
     * > 'a'.
     */
    static int compareContent(CharIndexable d, CharIndexable other) {
        CharIterator it1 = d.charIterator(),
                it2 = other.charIterator();
        while (it1.hasNext() && it2.hasNext()) {
            int cmp = Character.compare(it1.nextChar(), it2.nextChar());
            if (cmp != 0)
                return cmp;
        }
        if (it1.hasNext())
            return 1;
        if (it2.hasNext())
            return -1;
        return 0;
    }

    /**
     * A basic implementation of {@code CharIndexable}.
     */
    abstract class AbstractCharIndexable implements Comparable, CharIndexable {
        /**
         * Compares the content of this {@code CharIndexable} <tt>d</tt>
         * the the content of a given instance <tt>other</tt>
         * lexicographically.
         *
         * @param other another character indexable; must not be null
         * @return the result of the comparison of the first unequal characters,
         * if any, or the result of comparing the sizes, or the value 0
         * @see CharIndexable#compareContent(CharIndexable, CharIndexable)
         */
        public int compareIndexable(CharIndexable other) {
            // Fails fast on null rather than inside the comparison loop.
            Objects.requireNonNull(other);
            return CharIndexable.compareContent(this, other);
        }

        @Override
        public int hashCode() {
            // Content-based like equals, so instances that compare equal also hash alike.
            return hashOf(this);
        }

        @Override
        public boolean equals(Object o) {
            return objectEquals(this, o);
        }

        /**
         * Returns a textual representation of this {@code CharIndexable}.
         * <br>
         * The characters are separated by commas, and the list is enclosed in
         * square brackets: <tt>[char0,char1,char2,...,charN]</tt>
         *
         * @return a String
         */
        @Override
        public String toString() {
            return CharIndexable.describe(this);
        }

        @Override public int compareTo(Object other) {
            // Comparable is raw here, so the argument is cast and a non-CharIndexable throws
            // ClassCastException.
            return compareIndexable((CharIndexable) other);
        }
    }
}
