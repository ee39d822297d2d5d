/*
 * Presents a slice of an object array as a read-only List without copying. The array, a start
 * offset and a length are fixed at construction, and get, search and toArray translate list
 * indexes by adding the offset. Sublists wrap the same backing array with a shifted offset, so
 * changes written to the array show in every view. The nested iterators share an absolute cursor
 * that starts at the offset; their add, set and remove methods throw
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class ObjectArrayList<T> extends BaseList<T> {
    
    /**
     * The array that is used in this list.
     */
    private final T[] array;
    
    /**
     * The starting point to read the list.
     */
    private final int offset;
    
    /**
     * The length of the list.
     */
    private final int length;
    
    /**
     * Rejects a null array and any slice outside it; start may equal array.length only when length
     * is 0, e.g. start 5 and length 0 on a 5-element array gives an empty list.
     */
    public ObjectArrayList(T[] array, int start, int length) {
        if (array == null) {
            throw new IllegalArgumentException("'null' array not allowed!");
        }
        if (start < 0 || start > array.length) {
            throw new IllegalArgumentException("'start' does not point into array!");
        }
        if (length < 0 || start + length > array.length) {
            throw new IllegalArgumentException("'length' invalid!");
        }
        this.array = array;
        this.offset = start;
        this.length = length;
    }
    
    @SafeVarargs
    public ObjectArrayList(T... array) {
        this(array, 0, array.length);
    }
    
    public ObjectArrayList(T[] array, int length) {
        // Views only the first length elements, starting at index 0.
        this(array, 0, length);
    }
    
    public int size() {
        return this.length;
    }
    
    public boolean isEmpty() {
        return this.length == 0;
    }
    
    public Object[] toArray() {
        Object[] mirror = new Object[this.length];
        if (!this.isEmpty()) {
            // Copies just the slice beginning at offset, not the whole backing array.
            System.arraycopy(this.array, this.offset, mirror, 0, this.length);
        }
        return mirror;
    }
    
    public T get(int index) {
        if (index < 0 || index >= this.length) {
            throw new IndexOutOfBoundsException("Invalid index " + index);
        }
        return this.array[this.offset + index];
    }
    
    public int indexOf(Object searchVal) {
        for (int i = 0; i < this.length; i++) {
            Object elem = this.array[this.offset + i];
            // Null-safe match: a null search value finds the first null element; otherwise the
            // search value's equals decides.
            if (searchVal == null ? elem == null : searchVal.equals(elem)) {
                return i;
            }
        }
        return -1;
    }
    
    public int lastIndexOf(Object searchVal) {
        for (int i = this.length - 1; i >= 0; i--) {
            Object elem = this.array[this.offset + i];
            if (searchVal == null ? elem == null : searchVal.equals(elem)) {
                return i;
            }
        }
        return -1;
    }
        
    public boolean contains(Object value) {
        return this.indexOf(value) >= 0;
    }

    public boolean containsAll(Collection collection) {
        for (Object element : collection) {
            if (!this.contains(element)) {
                return false;
            }
        }
        return true;
    }
    
    public Iterator<T> iterator() {
        return new ArrayIterator();
    }
    
    public List<T> subList(int fromIndex, int toIndex) {
        if (fromIndex < 0 || toIndex > this.length || fromIndex > toIndex) {
            throw new IndexOutOfBoundsException();
        }
        int subLength = toIndex - fromIndex;
        // An empty range gives the shared empty list; otherwise the new view starts at offset plus
        // fromIndex, e.g. offset 2 and fromIndex 3 start at array index 5.
        return subLength == 0 ? Collections.emptyList() :
                new ObjectArrayList<T>(this.array, this.offset + fromIndex, subLength);
    }

    public ListIterator<T> listIterator() {
        return new ArrayListIterator();
    }

    public ListIterator<T> listIterator(int fromIndex) {
        return new ArrayListIterator(fromIndex);
    }

    public <S> S[] toArray(S[] array) {
        if (array.length < this.length) {
            // A too-short argument is not filled; a new array holding the slice is returned, with
            // the same runtime array type as the argument.
            return (S[]) Arrays.copyOfRange(this.array, this.offset, this.offset + this.length, array.getClass());
        }
        System.arraycopy(this.array, this.offset, array, 0, this.length);
        if (array.length > this.length) {
            // When the given array is longer, the slot right after the last element is set to
            // null.
            array[this.length] = null;
        }
        return array;
    }
    
    private class ArrayListIterator extends ArrayIterator implements ListIterator<T> {
        
        private ArrayListIterator() {
            super();
        }

        private ArrayListIterator(int fromIndex) {
            super();
            // fromIndex is relative to the list, so it is added to the cursor, which already
            // starts at the offset; e.g. offset 4 and fromIndex 1 put the cursor at array index 5.
            this.cursor += fromIndex;
        }

        public int nextIndex() {
            return this.cursor - offset;
        }

        public int previousIndex() {
            return (this.cursor - offset) - 1;
        }

        public boolean hasPrevious() {
            return (this.cursor - offset) > 0;
        }

        public T previous() {
            if ((this.cursor - offset) < 1) {
                throw new NoSuchElementException();
            }
            // Pre-decrement steps back before reading, so calling previous right after next
            // returns the same element again.
            return array[--this.cursor];
        }

        public void add(Object o) {
            throw new UnsupportedOperationException();
        }

        public void set(Object e) {
            throw new UnsupportedOperationException();
        }
    }
    
    private class ArrayIterator implements Iterator<T> {
        
        /**
         * Absolute array index, starting at the enclosing list's offset; hasNext and next compare
         * cursor minus offset against length.
         */
        protected int cursor = offset;

        public void remove() {
            throw new UnsupportedOperationException();
        }

        public boolean hasNext() {
            return (this.cursor - offset) < length;
        }

        public T next() {
            if ((this.cursor - offset) == length) {
                throw new NoSuchElementException();
            }
            return array[this.cursor++];
        }
    }
}
