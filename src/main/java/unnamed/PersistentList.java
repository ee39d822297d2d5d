/*
 * List interface whose insert, removeAt and set return a PersistentList. The default methods build
 * append, removal by index counted from the end, bulk append and range iteration on top of those
 * operations and on size and get. The factories pass their work to ObjectListImpl.
 */
package unnamed;

import java.util.Iterator;

public interface PersistentList<T> extends ListLike<T> {

    PersistentList<T> insert(int index, T element);

    PersistentList<T> removeAt(int index);

    PersistentList<T> set(int index, T element);

    default PersistentList<T> append(T element) {
        return insert(size(), element);
    }

    /**
     * Negative indexes count from the end: with 5 elements, -1 removes index 4 and -6 throws
     * IndexOutOfBoundsException. Non-negative indexes go straight to removeAt.
     */
    default PersistentList<T> removeAtNormalized(int index) {
        if (index >= 0) return removeAt(index);
        int newIndex = index + size();
        if (newIndex < 0) throw new IndexOutOfBoundsException(
                String.format("Cannot access index %d with %d elements!",
                        index, size()));
        return removeAt(newIndex);
    }

    /**
     * Calls append for each element in iteration order, passing each returned list on to the next
     * call.
     */
    default PersistentList<T> appendAll(Iterable<? extends T> elements) {
        PersistentList<T> list = this;
        for (T e : elements) {
            list = list.append(e);
        }
        return list;
    }

    @Override
    default Iterator<T> iterator() {
        return rangeIterator(0, size());
    }

    /** Returns an iterator over the elements from index {@code from} up to but excluding {@code to}. */
    default Iterator<T> rangeIterator(int from, int to) {
        // Reads each element through get, advancing one index per call.
        return new Iterator<T>() {
            private int next = from;

            @Override
            public boolean hasNext() {
                return next < to;
            }

            @Override
            public T next() {
                if (next >= to) {
                    throw new java.util.NoSuchElementException();
                }
                return get(next++);
            }
        };
    }

    static<E> PersistentList<E> empty() {
        return of();
    }

    @SafeVarargs
    static<E> PersistentList<E> of(E... elements) {
        return ObjectListImpl.of(elements);
    }

    static<E> PersistentList<E> copyOf(ListLike<E> elements) {
        return ObjectListImpl.copyOf(elements);
    }
}
