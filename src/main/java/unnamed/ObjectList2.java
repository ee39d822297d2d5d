package unnamed;

import java.util.Iterator;

public interface ObjectList2<T> extends ListLike<T> {

    ObjectList2<T> insert(int index, T element);

    ObjectList2<T> removeAt(int index);

    ObjectList2<T> set(int index, T element);

    default ObjectList2<T> append(T element) {
        return insert(size(), element);
    }

    /**
     * Negative indices count from the end: -1 removes the last element. An index below -size()
     * throws.
     */
    default ObjectList2<T> removeAtNormalized(int index) {
        if (index >= 0) return removeAt(index);
        int newIndex = index + size();
        if (newIndex < 0) throw new IndexOutOfBoundsException(
                String.format("Cannot access index %d with %d elements!",
                        index, size()));
        return removeAt(newIndex);
    }

    /**
     * Appends the elements one at a time, each append producing a new list. The receiver is never
     * modified.
     */
    default ObjectList2<T> appendAll(Iterable<? extends T> elements) {
        ObjectList2<T> list = this;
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

    static<E> ObjectList2<E> empty() {
        return of();
    }

    @SafeVarargs
    static<E> ObjectList2<E> of(E... elements) {
        return ObjectListImpl.of(elements);
    }

    static<E> ObjectList2<E> copyOf(ListLike<E> elements) {
        return ObjectListImpl.copyOf(elements);
    }
}
