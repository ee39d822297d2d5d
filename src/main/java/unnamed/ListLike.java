package unnamed;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;

/**
 * A read-only list: its elements never change, and edits return new lists.
 *
 * @param <T> the element type
 */
public interface ListLike<T> extends Iterable<T> {
    /** Returns the number of elements. */
    int size();

    /** Returns the element at the index. */
    T get(int index);

    /** Tells whether there are no elements. */
    default boolean isEmpty() {
        return size() == 0;
    }

    /** Returns the first element. */
    default T first() {
        if (isEmpty()) throw new NoSuchElementException();
        return get(0);
    }

    /** Returns the second element. */
    default T second() {
        // There is no empty check, so a list of fewer than two elements fails in get.
        return get(1);
    }

    /** Returns the last element. */
    default T last() {
        if (isEmpty()) throw new NoSuchElementException();
        return get(size() - 1);
    }

    /** Returns the index of the first element that matches, or -1. */
    default int findIndex(Predicate<? super T> test) {
        for (int i = 0; i < size(); i++)
            if (test.test(get(i))) return i;
        return -1;
    }

    /** Returns the index of the first element from {@code from} on that matches, or -1. */
    default int findIndex(Predicate<? super T> test, int from) {
        // A negative start is treated as 0. A start at or past the size gives -1.
        for (int i = Math.max(0, from); i < size(); i++)
            if (test.test(get(i))) return i;
        return -1;
    }

    /** Returns the first element that matches, or {@code null}. */
    default T findFirst(Predicate<? super T> test) {
        final int i = findIndex(test);
        // A null result can also mean the matching element is null.
        return i < 0 ? null : get(i);
    }

    /** Returns the index of the element (compared by equals), or -1. */
    default int indexOf(Object element) {
        // Objects.equals makes null elements findable.
        return findIndex(e -> java.util.Objects.equals(e, element));
    }

    /** Tells whether the element (compared by equals) is in the list. */
    default boolean contains(Object element) {
        return indexOf(element) >= 0;
    }

    /** Returns the elements from {@code fromIndex} (inclusive) to {@code toIndex} (exclusive). */
    default ListLike<T> subList(int fromIndex, int toIndex) {
        // Copies the range. Bad bounds throw IndexOutOfBoundsException from the list view.
        return copyOf(asUnmodifiableList().subList(fromIndex, toIndex));
    }

    /** Returns the first {@code count} elements. */
    default ListLike<T> prefix(int count) {
        return subList(0, count);
    }

    /** Returns the elements from the index to the end. */
    default ListLike<T> suffix(int fromIndex) {
        return subList(fromIndex, size());
    }

    /** Returns a list with the element appended. */
    default ListLike<T> withAppended(T element) {
        // Edits go to a copy, and this list is left unchanged.
        final List<T> list = new ArrayList<>(asUnmodifiableList());
        list.add(element);
        return new ListView<>(list);
    }

    /** Returns a list with the element appended. */
    default ListLike<T> append(T element) {
        return withAppended(element);
    }

    /** Returns a list with the element put at the index; the elements from there on move up by one. */
    default ListLike<T> insert(int index, T element) {
        final List<T> list = new ArrayList<>(asUnmodifiableList());
        list.add(index, element);
        return new ListView<>(list);
    }

    /** Returns the elements rotated by the distance: element i moves to i + distance. */
    default ListLike<T> shift(int distance) {
        final List<T> list = new ArrayList<>(asUnmodifiableList());
        // Collections.rotate moves element i to (i + distance) mod size. A negative distance
        // rotates toward the front. Example: [a, b, c] shifted by 1 gives [c, a, b].
        Collections.rotate(list, distance);
        return new ListView<>(list);
    }

    /** Returns the elements that match. */
    default ListLike<T> filter(Predicate<? super T> test) {
        final List<T> list = new ArrayList<>();
        for (T e : this)
            if (test.test(e)) list.add(e);
        return new ListView<>(list);
    }

    /** Returns the results of the function applied to each element. */
    default <R> ListLike<R> map(Function<? super T, ? extends R> function) {
        final List<R> list = new ArrayList<>(size());
        for (T e : this)
            list.add(function.apply(e));
        return new ListView<>(list);
    }

    /** Returns the elements in the order of the comparator. */
    default ListLike<T> sorted(java.util.Comparator<? super T> comparator) {
        final List<T> list = new ArrayList<>(asUnmodifiableList());
        list.sort(comparator);
        return new ListView<>(list);
    }

    /** Copies {@code count} elements starting at {@code from} into the array at {@code offset}; returns the count. */
    default int copyInto(T[] array, int offset, int from, int count) {
        // There are no bounds checks beyond those of the array and get. The count is returned as
        // given.
        for (int i = 0; i < count; i++)
            array[offset + i] = get(from + i);
        return count;
    }

    /** Returns the elements in a new array. */
    @SuppressWarnings("unchecked")
    default Object[] toArray() {
        final Object[] array = new Object[size()];
        // The cast only satisfies the signature. T erases to Object, so storing into the Object
        // array never fails.
        copyInto((T[]) array, 0, 0, size());
        return array;
    }

    /** Returns a list that never changes with the same elements. */
    default ListLike<T> toImmutable() {
        // Returns this, relying on the rule that a ListLike never changes.
        return this;
    }

    /** Returns the elements as a read-only collection. */
    default Collection<T> asUnmodifiableCollection() {
        return asUnmodifiableList();
    }

    /** Returns the elements as a read-only collection. */
    default Collection<T> asCollection() {
        return asUnmodifiableCollection();
    }

    /** Returns the elements as a read-only {@link List}. */
    default List<T> asUnmodifiableList() {
        // A view that reads through to this list on every call. Its add, set and remove throw
        // UnsupportedOperationException.
        return new AbstractList<T>() {
            @Override
            public T get(int index) {
                return ListLike.this.get(index);
            }

            @Override
            public int size() {
                return ListLike.this.size();
            }
        };
    }

    @Override
    default Iterator<T> iterator() {
        return new Iterator<T>() {
            private int next;

            @Override
            public boolean hasNext() {
                // size() is read on every check, so the iterator follows the list's current size.
                return next < size();
            }

            @Override
            public T next() {
                if (!hasNext()) throw new NoSuchElementException();
                return get(next++);
            }
        };
    }

    @Override
    default Spliterator<T> spliterator() {
        // The end is fixed at creation and the spliterator reports IMMUTABLE, relying on the
        // elements never changing.
        return new ObjectListSpliterator<>(this, 0, size(), true);
    }

    /** Returns the empty list. */
    @SuppressWarnings("unchecked")
    static <T> ListLike<T> empty() {
        return (ListLike<T>) ListView.EMPTY;
    }

    /** Returns a list of the elements of the array, in their order, typed as the caller needs them. */
    @SuppressWarnings("unchecked")
    static <T> ListLike<T> copyOf(Object[] elements) {
        // Calls the varargs of, so the array is cloned and its elements become the list's
        // elements.
        return (ListLike<T>) of(elements);
    }

    /** Returns a list of the elements mapped by the function, in their order. */
    static <S, T> ListLike<T> mapped(Function<? super S, ? extends T> function, S[] elements) {
        // Unlike map, the result wraps an unmodifiable list.
        final List<T> list = new ArrayList<>(elements.length);
        for (S element : elements)
            list.add(function.apply(element));
        return new ListView<>(Collections.unmodifiableList(list));
    }

    /** Returns a list of one element. */
    static <T> ListLike<T> singleton(T element) {
        return new ListView<>(Collections.singletonList(element));
    }

    /** Returns a list of the given elements. */
    @SafeVarargs
    static <T> ListLike<T> of(T... elements) {
        // The array is cloned so later writes to the caller's array don't show in the list. An
        // empty array gives the shared empty list.
        return elements.length == 0 ? empty() : new ListView<>(Collections.unmodifiableList(Arrays.asList(elements.clone())));
    }

    /** Returns a list of the elements of the collection, in its order. */
    static <T> ListLike<T> of(Collection<? extends T> elements) {
        return copyOf(elements);
    }

    /** Returns a list of the elements, in iteration order. */
    @SuppressWarnings("unchecked")
    static <T> ListLike<T> copyOf(Iterable<? extends T> elements) {
        // A ListLike is taken as it is, without copying.
        if (elements instanceof ListLike) return ((ListLike<T>) elements).toImmutable();
        final List<T> list = new ArrayList<>();
        elements.forEach(list::add);
        // An empty input gives the shared empty list.
        return list.isEmpty() ? empty() : new ListView<>(Collections.unmodifiableList(list));
    }

    /** Returns a list of {@code count} elements made by the generator from their index. */
    static <T> ListLike<T> generate(int count, IntFunction<? extends T> generator) {
        final List<T> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++)
            list.add(generator.apply(i));
        return new ListView<>(Collections.unmodifiableList(list));
    }

    /**
     * Base of list implementations: equality, hash code and text follow {@link List}.
     *
     * @param <T> the element type
     */
    abstract class Base<T> implements ListLike<T> {
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            // Any ListLike with equal elements in the same order is equal, whatever its class. A
            // java.util.List that is not a ListLike is never equal.
            if (!(o instanceof ListLike)) return false;
            final ListLike<?> other = (ListLike<?>) o;
            if (other.size() != size()) return false;
            for (int i = 0; i < size(); i++)
                if (!java.util.Objects.equals(get(i), other.get(i))) return false;
            return true;
        }

        @Override
        public int hashCode() {
            int hash = 1;
            for (T e : this)
                hash = 31 * hash + java.util.Objects.hashCode(e);
            return hash;
        }

        @Override
        public String toString() {
            return asUnmodifiableList().toString();
        }
    }

    /**
     * Splits a range of a list for streams.
     *
     * @param <T> the element type
     */
    final class ObjectListSpliterator<T> implements Spliterator<T> {
        private final ListLike<T> list;
        private int index;
        private final int end;
        private final boolean immutable;

        /**
         * Creates a spliterator over the elements from {@code index} (inclusive) to {@code end}.
         *
         * @param immutable whether the list never changes
         */
        public ObjectListSpliterator(ListLike<T> list, int index, int end, boolean immutable) {
            this.list = list;
            this.index = index;
            this.end = end;
            this.immutable = immutable;
        }

        @Override
        public boolean tryAdvance(Consumer<? super T> action) {
            if (index >= end) return false;
            action.accept(list.get(index++));
            return true;
        }

        @Override
        public Spliterator<T> trySplit() {
            // The unsigned shift keeps the midpoint correct even if index + end overflows int.
            // Example: index 4 and end 10 give mid 7. The returned half covers 4 to 6, and this
            // one keeps 7 to 9.
            final int mid = (index + end) >>> 1;
            // With fewer than two elements left there is no split.
            if (mid <= index) return null;
            final Spliterator<T> prefix = new ObjectListSpliterator<>(list, index, mid, immutable);
            index = mid;
            return prefix;
        }

        @Override
        public long estimateSize() {
            return end - index;
        }

        @Override
        public int characteristics() {
            return ORDERED | SIZED | SUBSIZED | (immutable ? IMMUTABLE : 0);
        }
    }

    /** Returns a list with the same elements that never changes. */
    default ListLike<T> toList() {
        // Unlike toImmutable, this always copies the elements.
        return copyOf(asUnmodifiableList());
    }

    /** Returns a list that never changes with the same elements. */
    default ListLike<T> freeze() {
        return toImmutable();
    }
}
