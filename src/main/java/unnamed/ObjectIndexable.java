package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Supplier;

/**
 * A fixed-size sequence of objects that can be read and replaced by index.
 *
 * @param <T> the type of the elements
 */
public interface ObjectIndexable<T> extends Iterable<T> {

    /** Returns the element at the index. */
    T get(int index);

    /** Returns the number of elements. */
    int size();

    /** Replaces the element at the index. */
    void setAt(int index, T element);

    /** Tells whether there are no elements. */
    default boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Replaces the elements from the start with those of the list; the list must not be longer than this sequence.
     */
    default void setFrom(final List<? extends T> values) {
        // An empty list changes nothing. Elements past the list's length keep their values.
        for (int i = 0; i < values.size(); i++) {
            setAt(i, values.get(i));
        }
    }

    /** Returns a list iterator over the elements whose {@code set} replaces the element last returned. */
    default java.util.ListIterator<T> listIterator() {
        // The view defines only get, size and set, so the iterator's add and remove throw
        // UnsupportedOperationException.
        return new java.util.AbstractList<T>() {
            @Override
            public T get(int index) {
                return ObjectIndexable.this.get(index);
            }

            @Override
            public int size() {
                return ObjectIndexable.this.size();
            }

            @Override
            public T set(int index, T element) {
                // The old element is read before it is replaced, because List.set must return it.
                final T old = ObjectIndexable.this.get(index);
                setAt(index, element);
                return old;
            }
        }.listIterator();
    }

    @Override
    default Iterator<T> iterator() {
        return new Iterator<T>() {
            private int next;

            @Override
            public boolean hasNext() {
                // size() is read on every call, so the iterator follows the current size; there is
                // no concurrent-change check.
                return next < size();
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return get(next++);
            }
        };
    }

    /** Returns a sequence of the given size, each element made by the supplier. */
    static <T> ObjectIndexable<T> generate(final int size, final Supplier<? extends T> supplier) {
        // The supplier is called once per element, in index order, so each element can be a
        // distinct object.
        final List<T> items = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            items.add(supplier.get());
        }
        return new Backed<>(items);
    }

    /** Returns a sequence without elements. */
    static <T> ObjectIndexable<T> empty() {
        return new Backed<>(new ArrayList<>(0));
    }

    /** Returns a sequence holding the elements of the collection in iteration order. */
    static <T> ObjectIndexable<T> from(final Collection<? extends T> values) {
        return new Backed<>(new ArrayList<>(values));
    }

    /** Returns a sequence holding the first {@code count} elements of the values (fewer if there are fewer). */
    static <T> ObjectIndexable<T> firstN(final int count, final Iterable<? extends T> values) {
        // max keeps a negative count from failing the capacity; such a count gives an empty
        // sequence.
        final List<T> items = new ArrayList<>(Math.max(0, count));
        final Iterator<? extends T> it = values.iterator();
        // Stops after count elements, so an endless iterable can be passed.
        while (items.size() < count && it.hasNext()) {
            items.add(it.next());
        }
        return new Backed<>(items);
    }

    /** A sequence kept in a list of fixed length. */
    final class Backed<T> implements ObjectIndexable<T> {
        private final List<T> items;

        Backed(final List<T> items) {
            // The list is kept, not copied. Only get and set are offered, which keeps its length
            // fixed.
            this.items = items;
        }

        @Override
        public T get(final int index) {
            return items.get(index);
        }

        @Override
        public int size() {
            return items.size();
        }

        @Override
        public void setAt(final int index, final T element) {
            items.set(index, element);
        }
    }
}
