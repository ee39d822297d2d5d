/*
 * Presents a slice of a double array as a read-only List of boxed Doubles without copying. The
 * array, a start offset and a length are fixed at construction, and index-based reads add the
 * offset to the caller's index. Sublists share the same backing array, so writes to that array
 * show through every view of it. The inner iterators keep an absolute cursor into the array that
 * starts at the offset, and they get list indexes by subtracting the offset. Their add, set and
 * remove methods throw UnsupportedOperationException.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class DoubleArrayList extends BaseList {
    
    private final double[] array;
    
    private final int offset;
    
    private final int length;
    
    /**
     * Rejects a null array and any slice that falls outside it; start may equal array.length when
     * length is 0, e.g. a 4-element array with start 4 and length 0 is an empty view.
     */
    public DoubleArrayList(double[] array, int start, int length) {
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
    
    public DoubleArrayList(double[] array) {
        this(array, 0, array.length);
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
            for (int i = 0; i < this.length; i++) {
                // Each primitive double is boxed into a Double as it is stored into the Object
                // array.
                mirror[i] = this.array[this.offset + i];
            }
        }
        return mirror;
    }
    
    public Double getDouble(int index) {
        if (index < 0 || index >= this.length) {
            throw new IndexOutOfBoundsException("Invalid index " + index);
        }
        return this.array[this.offset + index];
    }
    
    public int indexOf(Object searchVal) {
        // The argument is cast and unboxed, so it must be a Double; matching uses primitive ==, so
        // 0.0 matches -0.0.
        final double d = (Double) searchVal;
        for (int i = 0; i < this.length; i++) {
            if (this.array[this.offset + i] == d) {
                return i;
            }
        }
        return -1;
    }
    
    public int lastIndexOf(Object searchVal) {    
        final double d = (Double) searchVal;
        // Scans from the last element backwards so that the highest matching index is returned.
        for (int i = this.length - 1; i >= 0; i--) {
            if (this.array[this.offset + i] == d) {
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
    
    public Iterator<Double> iterator() {
        return new DoubleArrayIterator();
    }
    
    public List<Double> subList(int fromIndex, int toIndex) {
        if (fromIndex < 0 || toIndex > this.length || fromIndex > toIndex) {
            throw new IndexOutOfBoundsException();
        }
        int subLength = toIndex - fromIndex;
        // An empty range gives the shared empty list; otherwise the view starts at this list's own
        // offset plus fromIndex, e.g. offset 2 with fromIndex 1 starts at array index 3.
        return subLength == 0 ? Collections.emptyList() :
                new DoubleArrayList(this.array, this.offset + fromIndex, subLength);
    }

    public ListIterator<Double> listIterator() {
        return new DoubleArrayListIterator();
    }

    public ListIterator<Double> listIterator(int fromIndex) {
        return new DoubleArrayListIterator(fromIndex);
    }

    public Object[] toArray(Object[] array) {
        if (array.length < this.length) {
            // A too-short argument is replaced by a new array of the same component type, sized to
            // this list.
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), this.length);
        }
        for (int i = 0; i < this.length; i++) {
            array[i] = this.array[this.offset + i];
        }
        if (array.length > this.length) {
            // When the given array is longer, the slot just after the last copied element is set
            // to null.
            array[this.length] = null;
        }
        return array;
    }

    public Object get(int index) {
        return this.getDouble(index);
    }
    
    private class DoubleArrayListIterator extends DoubleArrayIterator implements ListIterator {
        
        private DoubleArrayListIterator() {
            super();
        }

        private DoubleArrayListIterator(int fromIndex) {
            super();
            // fromIndex is relative to the list, so it is added to the cursor, which starts at the
            // offset; e.g. offset 3 and fromIndex 2 put the cursor at array index 5.
            this.cursor += fromIndex;
        }

        public int nextIndex() {
            return this.cursor - offset;
        }

        public int previousIndex() {
            return (this.cursor - offset) - 1;
        }

        public boolean hasPrevious() {
            return (this.cursor - offset) >= 1;
        }
        
        public Double previousDouble() {
            if ((this.cursor - offset) < 1) {
                throw new NoSuchElementException();
            }
            // Pre-decrement moves the cursor back before reading, so this returns the element that
            // the last nextDouble call returned.
            return array[--this.cursor];
        }
        
        public void addDouble(Double o) {
            throw new UnsupportedOperationException();
        }
        
        public void setDouble(Double d) {
            throw new UnsupportedOperationException();
        }

        public void add(Object o) {
            this.addDouble((Double) o);
        }

        public void set(Object e) {
            this.setDouble((Double) e);
        }

        public Object previous() {
            return this.previousDouble();
        }
    }
    
    private class DoubleArrayIterator implements Iterator {
        
        /**
         * Absolute array index, starting at the enclosing list's offset; hasNext and nextDouble
         * compare cursor minus offset against length.
         */
        protected int cursor = offset;

        public void remove() {
            throw new UnsupportedOperationException();
        }

        public boolean hasNext() {
            return (this.cursor - offset) < length;
        }
        
        public Double nextDouble() {
            if ((this.cursor - offset) == length) {
                throw new NoSuchElementException();
            }
            return array[this.cursor++];
        }

        public Object next() {
            return this.nextDouble();
        }
    }
}
