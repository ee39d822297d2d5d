package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A countable group of elements. Provides the repetitive logic of {@link Collection}s without the need to
 * implement such methods as {@code add, clear} and without the need to store actual elements in the implementation.
 *
 * @param <T> The element type held by this Countable
 */
public interface Countable<T> extends Iterable<T>, Sized {
    /**
     * Immutable {@code Countable} constant for empty {@code Countable}s.
     */
    Countable<Object> EMPTY = new AbstractCountable<Object>() {
        // Shared singleton used by empty(); every member short-circuits without iterating.
        @Override
        public int size() {
            return 0;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public Iterator<Object> iterator() {
            return Collections.emptyIterator();
        }

        @Override
        public Object[] toArray() {
            // Returns the shared empty array instead of allocating; a zero-length array cannot be
            // modified anyway.
            return EmptyArrays.EMPTY_OBJECTS;
        }

        @Override
        public int copyTo(Object[] array, int i) {
            // Nothing is written, so the next free index is the one given.
            return i;
        }

        @Override
        public <R> Countable<R> map(Function<? super Object, ? extends R> mapper) {
            // No mapper call is needed, since there are no elements to map.
            return empty();
        }

        @Override
        public ArrayList<Object> toList() {
            return new ArrayList<>();
        }

        @Override
        public void addTo(Collection<? super Object> target) {
            // Do nothing
        }

        @Override
        public Iterable<Object> filter(Predicate<? super Object> p) {
            return Lists.emptyIterable();
        }

        @Override
        public void forEach(Consumer<? super Object> action) {
            // Do nothing
        }

        @Override
        public ListLike<Object> sorted(Comparator<? super Object> comp) {
            return ListLike.empty();
        }

        @Override
        public Object first() {
            // Matches the behaviour of first() on an empty iterator, but with a clearer message.
            throw new NoSuchElementException("No first element in an empty countable!");
        }

        @Override
        public Object last() {
            throw new NoSuchElementException("No last element in an empty countable!");
        }

        @Override
        public boolean contains(Object t) {
            return false;
        }

        @Override
        public boolean anyMatch(Predicate<? super Object> filter) {
            return false;
        }

        @Override
        public ListLike<Object> sorted() {
            return ListLike.empty();
        }
    };

    /**
     * Base class for {@code Countable} implementations, providing {@code hashCode}, {@code equals} and
     * {@code toString}.
     *
     * @param <TT> the type of elements maintained in this countable
     */
    abstract class AbstractCountable<TT> implements Countable<TT> {
        @Override
        public int hashCode() {
            return Lists.hashOf(this);
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean equals(Object obj) {
            // Only ListLike instances can be equal; two Countables that are not
            // ImmutableLists never compare equal, even with identical elements.
            if(!(obj instanceof ListLike)) return false;
            // Elements are compared with Objects.deepEquals, so nested arrays compare by content.
            return elementsMatch(this, Countable.fromCollection(((ListLike) obj).asUnmodifiableList()), Objects::deepEquals);
        }

        @Override
        public String toString() {
            return describe(this);
        }
    }

    /**
     * Checks whether this Countable has no elements.
     *
     * @return {@code true} if {@link #size} is {@code 0}; {@code false} otherwise
     */
    default boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Adds all elements contained in this Collection to a new ArrayList.
     *
     * @return An ArrayList with the same elements as this Collection in the same relative order
     */
    default ArrayList<T> toList() {
        // Presized from size() to avoid regrowing while addTo fills it.
        ArrayList<T> list = new ArrayList<>(size());
        addTo(list);
        return list;
    }

    /**
     * Adds all elements contained in this Collection to another {@code Collection}.
     *
     * @param collection The target {@code Collection} to add elements to
     */
    default void addTo(Collection<? super T> collection) {
        for(T t: this) {
            collection.add(t);
        }
    }

    /**
     * Returns a new {@code Object} array containing all the elements in this list. The returned array's
     * {@link Class} is {@code Object[].class}. The caller is thus free to modify the returned array.
     *
     * Because this {@code Countable} may be immutable or bounded, the returned array is guaranteed to be of the exact
     * the same size as this {@code Countable}.
     *
     * @return the new {@code Object} array
     */
    @SuppressWarnings("unchecked")
    default Object[] toArray() {
        int size = size();
        // Empty case returns the shared empty array, so callers must not rely on a fresh instance
        // when size is 0.
        if(size == 0) {
            return EmptyArrays.EMPTY_OBJECTS;
        } else {
            Object[] array = new Object[size];
            // The Object[] is passed as T[]; this works because copyTo only stores elements and
            // never reads the array's component type.
            copyTo((T[]) array, 0);
            return array;
        }
    }

    /**
     * Copies all elements of this {@code Countable} into the given array, starting at {@code destinationIndex}.
     *
     * @param array The array to contain the elements
     * @param destinationIndex The index to the first free element in {@code array}
     * @throws NullPointerException if {@code array} is {@code null}
     * @throws ArrayIndexOutOfBoundsException if the array is too small
     * @return The next index to put an element into
     */
    default int copyTo(T[] array, int destinationIndex) {
        // Requires array.length >= destinationIndex + size(); for example, 3 elements at index 2
        // need length 5, and the return is 5.
        for(T t: this) {
            array[destinationIndex++] = t;
        }

        return destinationIndex;
    }

    /**
     * Creates a new {@code Countable} that maps each element according to the given function without modifying
     * the underlying data.
     *
     * @param mapper The mapper to transform each element of this Countable to the output Countable
     * @param <R> The element type of the new Countable
     * @return A Countable that maps each element according to the given function without modifying the underlying data.
     */
    default <R> Countable<R> map(Function<? super T, ? extends R> mapper) {
        // Lazy view: the mapper runs on each iteration, not once, and changes to the source show
        // through.
        return new AbstractCountable<R>() {
            @Override
            public int size() {
                return Countable.this.size();
            }

            @Override
            public Iterator<R> iterator() {
                return new MappingIterator<>(Countable.this.iterator(), mapper);
            }

            @Override
            public boolean isEmpty() {
                return Countable.this.isEmpty();
            }
        };
    }

    /**
     * Filter the elements contained in this Countable using a filter {@link Predicate}.
     *
     * @param p The filter to apply
     * @return An {@link Iterable} that iterates only over the elements that pass the filter
     */
    default Iterable<T> filter(Predicate<? super T> p) {
        // Each iterator() call starts a fresh filtered pass over this Countable.
        return () -> new FilteringIterator<>(iterator(), p);
    }

    /**
     * Returns a new {@link ListLike} with all elements of this {@code Countable} in iteration order.
     *
     * @return A new immutable list instance with all the elements of this {@code Countable} in iteration order
     */
    default ListLike<T> sorted() {
        // Despite the name, no ordering is applied; iteration order is kept.
        ArrayList<T> list = toList();
        // Trims spare capacity before the list is handed to copyOf.
        list.trimToSize();
        return ListLike.copyOf(list);
    }

    /**
     * Returns a new {@link ListLike} with all elements of this {@code Countable} sorted using the
     * specified {@link Comparator}.
     *
     * @param comp The comparator used for sorting
     * @return A new immutable list instance with all the elements of this {@code Countable} sorted using the
     *         specified {@link Comparator}
     * @see java.util.List#sort(Comparator)
     */
    default ListLike<T> sorted(Comparator<? super T> comp) {
        ArrayList<T> list = toList();
        list.trimToSize();
        list.sort(comp);
        return ListLike.copyOf(list);
    }

    /**
     * @return The first Element of this Countable.
     */
    default T first() {
        // Throws NoSuchElementException on an empty Countable, through the iterator.
        return iterator().next();
    }

    /**
     * @return The last Element of this Countable.
     */
    default T last() {
        // Checked up front because a null element and an empty Countable would otherwise both
        // return null.
        if(isEmpty()) throw new NoSuchElementException("No last element because there are no elements!");

        T found = null;
        for(T t: this) {
            found = t;
        }

        return found;
    }

    /**
     * Checks whether this {@code Countable} contains the given element, compared by identity.
     *
     * @param t The element to look for
     * @return {@code true} if an element identical to {@code t} is contained
     */
    default boolean contains(T t) {
        // Identity comparison, not equals(); equal but distinct objects do not match.
        return anyMatch(o -> t == o);
    }

    /**
     * Checks whether any element of this {@code Countable} matches the given {@link Predicate}.
     *
     * @param filter The predicate to test elements with
     * @return {@code true} if at least one element matches
     */
    default boolean anyMatch(Predicate<? super T> filter) {
        for(T t: this) {
            if(filter.test(t)) return true;
        }

        return false;
    }



    /**
     * Directly exposes an underlying {@link Collection} as a {@code Countable}.
     *
     * @param collection The collection to wrap into a {@code Countable}
     * @param <E> Standard parameter for {@link Collection}s
     * @return a view of {@code collection} that is a {@code Countable}
     */
    static <E> Countable<E> fromCollection(Collection<? extends E> collection) {
        //noinspection unchecked
        return new CollectionCountable(collection);
    }

    /**
     * Directly exposes an underlying {@link Collection}, mapped with a given mapper function, as a {@code Countable}.
     *
     * @param collection The collection to wrap into a {@code Countable}
     * @param mapper the mapper to map elements contained in {@code collection} into the countable
     * @param <E> Standard parameter for {@link Collection}s
     * @return a view of {@code collection} that is a {@code Countable}
     */
    static <E, T> Countable<T> mapCollection(Collection<E> collection, Function<? super E, ? extends T> mapper) {
        // Empty collections map to the shared empty instance, so later additions to the collection
        // are not seen through the result.
        return collection.isEmpty() ? empty() : new MappedCountable(collection, mapper);
    }

    /**
     * Creates a {@code Countable} from an array of elements.
     *
     * @param elements The elements to present in order in the iterator
     * @param <E> The types of elements contained in {@code elements}
     * @return A {@code Countable} for the given array of elements.
     */
    @SafeVarargs
    static <E> Countable<E> of(E... elements) {
        // Zero-length varargs share the EMPTY instance; otherwise the array itself is wrapped, not
        // copied, so later writes to it show through.
        if(elements.length == 0) return empty();
        return new AbstractCountable<E>() {
            @Override public int size() {
                return elements.length;
            }

            @Override public Iterator<E> iterator() {
                return new ArrayIterator<>(elements);
            }
        };
    }

    /**
     * Creates a {@code Countable} from an array of elements, limited to elements in the range [start, start+length).
     *
     * @param elements The array to wrap as a Countable
     * @param start The start index of the first element in {@code elements} to present
     * @param length The length of the created Countable. This is the amount elements present that come after
     *               the offset {@code start}.
     * @return A {@code Countable} from an array of elements that are sliced from {@code start} to {@code start+length}
     * @throws IllegalArgumentException if {@code start < 0} or {@code length < 0}, or if the range exceeds the array
     */
    static <E> Countable<E> ofRange(E[] elements, int start, int length) {
        if(start < 0) throw new IllegalArgumentException("start has to be non-negative, but is " + start);
        if(length < 0) throw new IllegalArgumentException("length has to be non-negative, but is " + length);
        // Written as a subtraction so start + length cannot overflow int; the message widens to
        // long for the same reason.
        if(start > (elements.length - length)) throw new IllegalArgumentException(
                String.format("End %d+%d=%d lies outside range for array with %d elements!",
                        start, length, (long) start + length, elements.length));
        // Checked after validation, so an out-of-range start is still rejected even when length is
        // 0.
        if(length == 0) return empty();
        return new AbstractCountable<E>() {
            @Override public int size() {
                return length;
            }

            @Override public Iterator<E> iterator() {
                return new ArrayIterator<>(elements, start, length);
            }
        };
    }

    /**
     * @param <E> The element type
     * @return an empty {@code Countable} of the desired type.
     */
    @SuppressWarnings("unchecked")
    static <E> Countable<E> empty() {
        return (Countable<E>) EMPTY;
    }

    /**
     * @param <E> The element type present in this {@code Countable}
     * @param item The element to contain
     * @return a {@code Countable} with only a single element
     */
    static <E> Countable<E> single(final E item) {
        return new AbstractCountable<E>() {
            @Override public int size() {
                return 1;
            }

            @Override public Iterator<E> iterator() {
                return new SingletonIterator<>(item);
            }

            @Override public boolean isEmpty() {
                return false;
            }

            // One element needs no sorting, so the comparator is ignored.
            @Override public ListLike<E> sorted() {
                //noinspection unchecked
                return ListLike.singleton(item);
            }

            @Override public ListLike<E> sorted(Comparator<? super E> comp) {
                //noinspection unchecked
                return ListLike.singleton(item);
            }

            @Override public E first() {
                return item;
            }


            @Override public E last() {
                return item;
            }
        };
    }

    /**
     * Concatenates multiple {@code Countable}s of a common type into one {@code Countable}.
     *
     * @param countables The {@code Coutable}s to concatenate
     * @return A {@code Countable} that contains all elements from all sub {@code Countable}s in the order they appear
     *         in {@code countables}
     */
    @SafeVarargs
    static <E> Countable<E> concatAll(Countable<? extends E>... countables) {
        return concat(of(countables));
    }

    /**
     * Concatenates multiple {@code Countable}s of a common type into one {@code Countable}.
     *
     * @param countables The {@code Coutable}s to concatenate
     * @return A {@code Countable} that contains all elements from all sub {@code Countable}s in the order they appear
     *         in {@code countables}
     */
    static <E> Countable<E> concat(final Countable<? extends Countable<? extends E>> countables) {
        // Zero or one part skips the chaining wrapper; a single part is returned as is, not
        // wrapped.
        switch(countables.size()) {
            case 0:
                return Countable.empty();
            case 1:
                //noinspection unchecked
                return (Countable<E>) countables.first();
            default:
                return new AbstractCountable<E>() {
                    @Override
                    public Iterator<E> iterator() {
                        // Each parent iterator() call creates new sub-iterators, so iterations
                        // stay independent.
                        return new ChainedIterator<>(countables.map(Countable::iterator));
                    }

                    @Override
                    public int size() {
                        // Recomputed on every call by summing the part sizes; the cost is linear
                        // in the number of parts.
                        final Counter size = Counter.PLAIN_FACTORY.get();
                        countables.forEach((subCat) -> {
                            size.add(subCat.size());
                        });
                        return size.getCount();
                    }
                };
        }
    }

    /**
     * Compares the elements in two {@code Countable}s with an arbitrary predicate.
     *
     * @param first The first list to compare
     * @param second The second list to compare
     * @param comparator The comparator used to compare elements
     * @param <E1> The element type of {@code first}
     * @param <E2> The element type of {@code second}
     * @return {@code true} if the size of both lists is equal and {@code comparator.test(first[i], second[i])} for each
     *         element, {@code false} if otherwise.
     */
    static <E1, E2> boolean elementsMatch(Countable<E1> first, Countable<E2> second,
            BiPredicate<? super E1, ? super E2> comparator) {
        // Same instance short-circuits, without comparing sizes or elements.
        if(first == second) return true;
        // Size is checked first so unequal lengths skip the element walk.
        if(first.size() != second.size()) return false;
        return Lists.elementsMatch(first.iterator(), second.iterator(), comparator);
    }

    /**
     * Describes the contents of a countable as a string.
     *
     * @param c The countable to describe
     * @return A string describing the Countable
     */
    static String describe(Countable<?> c) {
        // Example: elements 1 and 2 yield "[1,2]", with no space after the comma.
        if(c.isEmpty()) return "[]";

        StringBuilder sb = new StringBuilder("[");
        boolean first = true;
        for(Object o: c) {
            if(first)  {
                first = false;
            } else {
                sb.append(',');
            }
            sb.append(o);
        }

        return sb.append(']').toString();
    }
}
