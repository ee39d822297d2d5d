package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.PrimitiveIterator;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Helper functions for lists, collections, arrays and iterables.
 */
public final class Lists {

  /** An empty list. */
  public static final List<Object> EMPTY = Collections.emptyList();

  /** An iterator over no integers. */
  public static final PrimitiveIterator.OfInt EMPTY_INT_ITERATOR = new PrimitiveIterator.OfInt() {
    @Override
    public int nextInt() {
      // The empty iterators are shared and stateless, so one instance serves all callers.
      throw new NoSuchElementException();
    }

    @Override
    public boolean hasNext() {
      return false;
    }
  };

  /** An iterator over no longs. */
  public static final PrimitiveIterator.OfLong EMPTY_LONG_ITERATOR = new PrimitiveIterator.OfLong() {
    @Override
    public long nextLong() {
      throw new NoSuchElementException();
    }

    @Override
    public boolean hasNext() {
      return false;
    }
  };

  /** An iterator over no shorts. */
  public static final ShortIterator EMPTY_SHORT_ITERATOR = new ShortIterator() {
    @Override
    public short nextShort() {
      throw new NoSuchElementException();
    }

    @Override
    public boolean hasNext() {
      return false;
    }
  };

  /** An iterator over no chars. */
  public static final CharIterator EMPTY_CHAR_ITERATOR = CharIterator.EMPTY;

  /** An iterator over no floats. */
  public static final FloatIterator EMPTY_FLOAT_ITERATOR = FloatIterator.EMPTY;

  /** Turns a text to lower case. */
  public static final ComposableFunction<String, String> LOWER_CASE = s -> s.toLowerCase(Locale.ROOT);

  /** Turns any object to its text, {@code null} to {@code "null"}. */
  public static final ComposableFunction<String, Object> TO_STRING = String::valueOf;

  /** Formats an integer as decimal text. */
  public static final ComposableFunction<String, Integer> INTEGER_FORMAT = String::valueOf;

  private Lists() {
  }

  /**
   * Format a date as {@code yyyy-MM-dd}.
   *
   * @param date date to format
   * @return formatted date
   */
  public static String formatDate(Date date) {
    // A new formatter is made per call, since a SimpleDateFormat must not be shared between
    // threads. It uses the default time zone.
    return new SimpleDateFormat("yyyy-MM-dd").format(date);
  }

  // ----- creating lists ----------------------------------------------------------------------

  /**
   * Get a fixed-size list view of the elements.
   *
   * @param elements elements
   * @param <T>      element type
   * @return list
   */
  @SafeVarargs
  public static <T> List<T> asList(T... elements) {
    // The list is backed by the array. set writes through, and add or remove throws
    // UnsupportedOperationException.
    return Arrays.asList(elements);
  }

  /**
   * Copy the elements of an iterable into a new list.
   *
   * @param elements elements
   * @param <T>      element type
   * @return list
   */
  public static <T> List<T> asList(Iterable<? extends T> elements) {
    return toList(elements);
  }

  /**
   * Get an unmodifiable list of the elements.
   *
   * @param elements elements
   * @param <T>      element type
   * @return list
   */
  @SafeVarargs
  public static <T> List<T> of(T... elements) {
    // The array is cloned so later writes to it don't show in the list.
    return Collections.unmodifiableList(Arrays.asList(elements.clone()));
  }

  /**
   * Get an unmodifiable list of the elements.
   *
   * @param elements elements
   * @param <T>      element type
   * @return list
   */
  @SafeVarargs
  public static <T> List<T> listOf(T... elements) {
    // Same as of: a clone of the array wrapped in an unmodifiable list.
    return of(elements);
  }

  /**
   * Get an iterable over the elements.
   *
   * @param elements elements
   * @param <T>      element type
   * @return iterable
   */
  @SafeVarargs
  public static <T> Iterable<T> asIterable(T... elements) {
    // There is no copy, so later writes to the array show in the iterable.
    return Arrays.asList(elements);
  }

  /**
   * Copy the elements of an array into a new modifiable list.
   *
   * @param elements elements
   * @param <T>      element type
   * @return list
   */
  @SafeVarargs
  public static <T> ArrayList<T> toList(T... elements) {
    return new ArrayList<>(Arrays.asList(elements));
  }

  /**
   * Copy the elements of an iterable into a new modifiable list.
   *
   * @param elements elements
   * @param <T>      element type
   * @return list
   */
  public static <T> ArrayList<T> toList(Iterable<? extends T> elements) {
    // Always returns a new ArrayList, even when the input is already a list.
    final ArrayList<T> list = new ArrayList<>();
    for (T element : elements) {
      list.add(element);
    }
    return list;
  }

  /**
   * Get a list of the boxed values of an array.
   *
   * @param values values
   * @return list
   */
  public static List<Double> fromArray(double[] values) {
    // Sized up front to the array length.
    final List<Double> list = new ArrayList<>(values.length);
    for (double v : values) {
      list.add(v);
    }
    return list;
  }

  /**
   * Get a modifiable list of the elements of an array, in their order.
   *
   * @param values values
   * @param <T>    element type
   * @return list
   */
  public static <T> List<T> fromArray(T[] values) {
    return new ArrayList<>(Arrays.asList(values));
  }

  /**
   * Map each element and add the results to a collection, which takes them without a type check.
   *
   * @param target   collection to add to
   * @param elements elements
   * @param mapper   mapping
   * @param <S>      source element type
   * @param <C>      collection type
   * @return the target collection
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static <S, C extends Collection> C copyMapped(C target, Iterable<? extends S> elements, Function<? super S, ?> mapper) {
    // The raw target accepts results of any type. A wrong type only shows as a ClassCastException
    // when an element is read out.
    for (S element : elements) {
      target.add(mapper.apply(element));
    }
    return target;
  }

  /**
   * Get the text, or the empty text for {@code null}.
   *
   * @param text text or {@code null}
   * @return text, never {@code null}
   */
  public static String normalize(String text) {
    // Never returns null.
    return text == null ? "" : text;
  }

  /**
   * Get the text in one line: backslashes and control characters are written as escape sequences,
   * for example a line break as {@code \n}.
   *
   * @param text text or {@code null}
   * @return escaped text, {@code null} for {@code null}
   */
  public static String escape(String text) {
    // null passes through unchanged.
    if (text == null) {
      return null;
    }
    final StringBuilder sb = new StringBuilder(text.length());
    for (char c : text.toCharArray()) {
      switch (c) {
        // Backslash is escaped too, so the output reads back unambiguously. A line break becomes
        // \n, while a real backslash followed by n becomes \\n.
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        default:
          if (Character.isISOControl(c)) {
            sb.append(String.format("\\u%04x", (int) c));
          } else {
            sb.append(c);
          }
      }
    }
    return sb.toString();
  }

  /**
   * Copy a list.
   *
   * @param list list
   * @param <T>  element type
   * @return new modifiable list with the same elements
   */
  public static <T> ArrayList<T> copy(Collection<? extends T> list) {
    return new ArrayList<>(list);
  }

  /**
   * Copy a collection.
   *
   * @param list collection
   * @param <T>  element type
   * @return new modifiable list with the same elements
   */
  public static <T> ArrayList<T> copyOf(Collection<? extends T> list) {
    return new ArrayList<>(list);
  }

  /**
   * Copy each element of an iterable into a new list.
   *
   * @param elements elements
   * @param copier   copies one element; a copy has the type of its original
   * @param <T>      element type
   * @return list of copies
   */
  @SuppressWarnings("unchecked")
  public static <T> ArrayList<T> copyAll(Iterable<? extends T> elements, Function<? super T, ?> copier) {
    final ArrayList<T> copies = new ArrayList<>();
    for (T element : elements) {
      // The cast is unchecked. A copier returning another type puts that object in the list, and
      // the error shows only when it is read out.
      copies.add((T) copier.apply(element));
    }
    return copies;
  }

  /**
   * Get a collection which is safe to use from several threads.
   *
   * @param list list to wrap
   * @param <T>  element type
   * @return synchronized list
   */
  public static <T> List<T> synchronizedOf(List<T> list) {
    // Single calls are synchronized, but iterating needs a manual synchronized block on the
    // returned list.
    return Collections.synchronizedList(list);
  }

  /**
   * Get a collection which is safe to iterate while it changes: each iteration sees the
   * elements as they were when it started.
   *
   * @param list list with the initial elements
   * @param <T>  element type
   * @return collection
   */
  public static <T> List<T> wrap(List<T> list) {
    // The argument is copied, so later changes to it are not seen.
    return new java.util.concurrent.CopyOnWriteArrayList<>(list);
  }

  // ----- empty things ------------------------------------------------------------------------

  /**
   * Get an empty list.
   *
   * @param <T> element type
   * @return empty list
   */
  public static <T> List<T> empty() {
    // The shared immutable empty list. Adding to it throws UnsupportedOperationException.
    return Collections.emptyList();
  }

  /**
   * Get an empty iterable.
   *
   * @param <T> element type
   * @return empty iterable
   */
  public static <T> Iterable<T> emptyIterable() {
    return Collections.emptyList();
  }

  /**
   * Get an empty iterator.
   *
   * @param <T> element type
   * @return empty iterator
   */
  public static <T> Iterator<T> emptyIterator() {
    return Collections.emptyIterator();
  }

  /**
   * Get an empty list iterator.
   *
   * @param <T> element type
   * @return empty list iterator
   */
  public static <T> ListIterator<T> emptyListIterator() {
    return Collections.emptyListIterator();
  }

  // ----- mapping -----------------------------------------------------------------------------

  /**
   * Map each element into a new list.
   *
   * @param elements elements
   * @param mapper   mapping
   * @param <S>      source element type
   * @param <T>      result element type
   * @return new list
   */
  public static <S, T> List<T> map(Iterable<? extends S> elements, Function<? super S, ? extends T> mapper) {
    // Always returns a new ArrayList, filled in the source's iteration order.
    return mapInto(new ArrayList<>(), elements, mapper);
  }

  /**
   * Map each element and add it to a collection.
   *
   * @param target   collection to add to
   * @param elements elements
   * @param mapper   mapping
   * @param <S>      source element type
   * @param <T>      result element type
   * @param <C>      collection type
   * @return the target collection
   */
  public static <S, T, C extends Collection<? super T>> C map(C target, Iterable<? extends S> elements,
                                                             Function<? super S, ? extends T> mapper) {
    return mapInto(target, elements, mapper);
  }

  /**
   * Map each element into a new list.
   *
   * @param elements elements
   * @param mapper   mapping
   * @param <S>      source element type
   * @param <T>      result element type
   * @return new list
   */
  public static <S, T> List<T> transform(Iterable<? extends S> elements, Function<? super S, ? extends T> mapper) {
    return map(elements, mapper);
  }

  /**
   * Map each element and add it to a collection.
   *
   * @param target   collection to add to
   * @param elements elements
   * @param mapper   mapping
   * @param <S>      source element type
   * @param <T>      result element type
   * @param <C>      collection type
   * @return the target collection
   */
  public static <S, T, C extends Collection<? super T>> C transform(C target, Iterable<? extends S> elements,
                                                                   Function<? super S, ? extends T> mapper) {
    return mapInto(target, elements, mapper);
  }

  /**
   * Map each element and add it to a collection.
   *
   * @param target   collection to add to
   * @param elements elements
   * @param mapper   mapping
   * @param <S>      source element type
   * @param <T>      result element type
   * @param <C>      collection type
   * @return the target collection
   */
  public static <S, T, C extends Collection<? super T>> C mapInto(C target, Iterable<? extends S> elements,
                                                                 Function<? super S, ? extends T> mapper) {
    for (S element : elements) {
      target.add(mapper.apply(element));
    }
    return target;
  }

  /**
   * Map each element and add the results to a collection, leaving out a result to skip.
   *
   * @param target   collection to add to
   * @param elements elements
   * @param mapper   mapping
   * @param skip     result which is not added, often {@code null}
   * @param <S>      source element type
   * @param <T>      result element type
   * @param <C>      collection type
   * @return the target collection
   */
  public static <S, T, C extends Collection<? super T>> C mapInto(C target, Iterable<? extends S> elements,
                                                                 Function<? super S, ? extends T> mapper, T skip) {
    for (S element : elements) {
      final T value = mapper.apply(element);
      // The skip value is compared with Objects.equals, so a null skip drops null results.
      if (!Objects.equals(value, skip)) {
        target.add(value);
      }
    }
    return target;
  }

  /**
   * Map each element and add the results to a collection, leaving out a result to skip.
   *
   * @param target   collection to add to
   * @param elements elements
   * @param mapper   mapping
   * @param skip     result which is not added, often {@code null}
   * @param <S>      source element type
   * @param <T>      result element type
   * @param <C>      collection type
   * @return the target collection
   */
  public static <S, T, C extends Collection<? super T>> C fill(C target, Iterable<? extends S> elements,
                                                              Function<? super S, ? extends T> mapper, T skip) {
    return mapInto(target, elements, mapper, skip);
  }

  /**
   * Map each element of an array into a new list.
   *
   * @param elements elements
   * @param mapper   mapping
   * @param <S>      source element type
   * @param <T>      result element type
   * @return new list
   */
  public static <S, T> List<T> map(S[] elements, Function<? super S, ? extends T> mapper) {
    return map(Arrays.asList(elements), mapper);
  }

  /**
   * Map each element into a new list, such as objects to their handles.
   *
   * @param elements elements
   * @param mapper   mapping
   * @param <S>      source element type
   * @param <T>      result element type
   * @return new list
   */
  public static <S, T> List<T> handlesOf(Iterable<? extends S> elements, Function<? super S, ? extends T> mapper) {
    return map(elements, mapper);
  }

  /**
   * Map each element of an array and add it to a collection.
   *
   * @param target   collection to add to
   * @param elements elements
   * @param mapper   mapping
   * @param <S>      source element type
   * @param <T>      result element type
   * @param <C>      collection type
   * @return the target collection
   */
  public static <S, T, C extends Collection<? super T>> C mapInto(C target, S[] elements,
                                                                 Function<? super S, ? extends T> mapper) {
    return mapInto(target, Arrays.asList(elements), mapper);
  }

  /**
   * Map each element and add it to a collection.
   *
   * @param target   collection to add to
   * @param elements elements
   * @param mapper   mapping
   * @param <S>      source element type
   * @param <T>      result element type
   * @param <C>      collection type
   * @return the target collection
   */
  public static <S, T, C extends Collection<? super T>> C transformInto(C target, Iterable<? extends S> elements,
                                                                       Function<? super S, ? extends T> mapper) {
    return mapInto(target, elements, mapper);
  }

  /**
   * Map each element and add it to a collection.
   *
   * @param target   collection to add to
   * @param elements elements
   * @param mapper   mapping
   * @param <S>      source element type
   * @param <T>      result element type
   * @param <C>      collection type
   * @return the target collection
   */
  public static <S, T, C extends Collection<? super T>> C mapCollection(C target, Iterable<? extends S> elements,
                                                                       Function<? super S, ? extends T> mapper) {
    return mapInto(target, elements, mapper);
  }

  /**
   * Map each element and add it to a collection.
   *
   * @param target   collection to add to
   * @param elements elements
   * @param mapper   mapping
   * @param <S>      source element type
   * @param <T>      result element type
   * @param <C>      collection type
   * @return the target collection
   */
  public static <S, T, C extends Collection<? super T>> C collectInto(C target, Iterable<? extends S> elements,
                                                                     Function<? super S, ? extends T> mapper) {
    return mapInto(target, elements, mapper);
  }

  /**
   * Map each element and add it to a collection.
   *
   * @param target   collection to add to
   * @param elements elements
   * @param mapper   mapping
   * @param <S>      source element type
   * @param <T>      result element type
   * @param <C>      collection type
   * @return the target collection
   */
  public static <S, T, C extends Collection<? super T>> C fillFromCollection(C target, Iterable<? extends S> elements,
                                                                            Function<? super S, ? extends T> mapper) {
    return mapInto(target, elements, mapper);
  }

  /**
   * Map each element and add it to a collection.
   *
   * @param target   collection to add to
   * @param elements elements
   * @param mapper   mapping
   * @param <S>      source element type
   * @param <T>      result element type
   * @param <C>      collection type
   * @return the target collection
   */
  public static <S, T, C extends Collection<? super T>> C fillMapped(C target, Iterable<? extends S> elements,
                                                                    Function<? super S, ? extends T> mapper) {
    return mapInto(target, elements, mapper);
  }

  /**
   * Map each element and add it to a collection.
   *
   * @param target   collection to add to
   * @param elements elements
   * @param mapper   mapping
   * @param <S>      source element type
   * @param <T>      result element type
   * @param <C>      collection type
   * @return the target collection
   */
  public static <S, T, C extends Collection<? super T>> C addMapped(C target, Iterable<? extends S> elements,
                                                                   Function<? super S, ? extends T> mapper) {
    return mapInto(target, elements, mapper);
  }

  /**
   * Map each element and add it to a collection.
   *
   * @param target   collection to add to
   * @param elements elements
   * @param mapper   mapping
   * @param <S>      source element type
   * @param <T>      result element type
   * @param <C>      collection type
   * @return the target collection
   */
  public static <S, T, C extends Collection<? super T>> C addAllMapped(C target, Iterable<? extends S> elements,
                                                                      Function<? super S, ? extends T> mapper) {
    return mapInto(target, elements, mapper);
  }

  /**
   * Get a view which maps each element when it is iterated.
   *
   * @param elements elements
   * @param mapper   mapping
   * @param <S>      source element type
   * @param <T>      result element type
   * @return view
   */
  public static <S, T> Iterable<T> mapped(Iterable<? extends S> elements, Function<? super S, ? extends T> mapper) {
    // Each iteration starts a fresh iterator of the source and applies the mapper anew. The view
    // follows changes to the source and runs the mapper again every time. remove throws
    // UnsupportedOperationException.
    return () -> new Iterator<T>() {
      private final Iterator<? extends S> it = elements.iterator();

      @Override
      public boolean hasNext() {
        return it.hasNext();
      }

      @Override
      public T next() {
        return mapper.apply(it.next());
      }
    };
  }

  /**
   * Get a view which maps each element when it is iterated.
   *
   * @param elements elements
   * @param mapper   mapping
   * @param <S>      source element type
   * @param <T>      result element type
   * @return view
   */
  public static <S, T> Iterable<T> mapView(Iterable<? extends S> elements, Function<? super S, ? extends T> mapper) {
    return mapped(elements, mapper);
  }

  /**
   * Map each element into a new list.
   *
   * @param elements elements
   * @param mapper   mapping
   * @param <S>      source element type
   * @param <T>      result element type
   * @return new list
   */
  public static <S, T> List<T> mapAll(Iterable<? extends S> elements, Function<? super S, ? extends T> mapper) {
    return map(elements, mapper);
  }

  // ----- filtering ---------------------------------------------------------------------------

  /**
   * Returns the elements that are instances of the type, in their order.
   */
  public static <T> List<T> ofType(Iterable<?> elements, Class<T> type) {
    final List<T> result = new ArrayList<>();
    for (final Object element : elements) {
      // null elements are never instances, so they are left out.
      if (type.isInstance(element)) {
        result.add(type.cast(element));
      }
    }
    return result;
  }

  /**
   * Get the elements which fulfill a condition.
   *
   * @param elements  elements
   * @param condition condition
   * @param <T>       element type
   * @return new list of the matching elements, in their order
   */
  public static <T> LinkedList<T> filter(Iterable<? extends T> elements, Predicate<? super T> condition) {
    return filterInto(new LinkedList<>(), elements, condition);
  }

  /**
   * Get the elements of an array which fulfill a condition.
   *
   * @param elements  elements
   * @param condition condition
   * @param <T>       element type
   * @return new list of the matching elements, in their order
   */
  public static <T> LinkedList<T> filter(T[] elements, Predicate<? super T> condition) {
    return filter(Arrays.asList(elements), condition);
  }

  /**
   * Add the elements which fulfill a condition to a collection.
   *
   * @param target    collection to add to
   * @param elements  elements
   * @param condition condition
   * @param <T>       element type
   * @param <C>       collection type
   * @return the target collection
   */
  public static <T, C extends Collection<? super T>> C filter(C target, Iterable<? extends T> elements,
                                                             Predicate<? super T> condition) {
    return filterInto(target, elements, condition);
  }

  /**
   * Add the elements which fulfill a condition to a collection.
   *
   * @param target    collection to add to
   * @param elements  elements
   * @param condition condition
   * @param <T>       element type
   * @param <C>       collection type
   * @return the target collection
   */
  public static <T, C extends Collection<? super T>> C filterInto(C target, Iterable<? extends T> elements,
                                                                 Predicate<? super T> condition) {
    for (T element : elements) {
      if (condition.test(element)) {
        target.add(element);
      }
    }
    return target;
  }

  /**
   * Remove the elements which fulfill a condition.
   *
   * @param list      list to change
   * @param condition condition
   * @param <T>       element type
   * @return whether any element was removed
   */
  public static <T> boolean removeIf(Collection<T> list, Predicate<? super T> condition) {
    return list.removeIf(condition);
  }

  // ----- combining ---------------------------------------------------------------------------

  /**
   * Concatenate two arrays.
   *
   * @param first  first array
   * @param second second array
   * @param <T>    element type
   * @return new array with the elements of both
   */
  public static <T> T[] concat(T[] first, T[] second) {
    // Arrays.copyOf keeps the runtime component type of the first array, so an element of second
    // that doesn't fit it throws ArrayStoreException. Example: lengths 2 and 3 give 5 elements,
    // with second starting at index 2.
    final T[] result = Arrays.copyOf(first, first.length + second.length);
    System.arraycopy(second, 0, result, first.length, second.length);
    return result;
  }

  /**
   * Concatenate two iterables.
   *
   * @param first  first elements
   * @param second second elements
   * @param <T>    element type
   * @return new list with the elements of both
   */
  public static <T> List<T> concat(Iterable<? extends T> first, Iterable<? extends T> second) {
    // The result is a new modifiable ArrayList, and neither input is changed.
    final List<T> result = toList(first);
    for (T element : second) {
      result.add(element);
    }
    return result;
  }

  /**
   * Join the texts of the elements.
   *
   * @param separator separator between two elements
   * @param elements  elements
   * @return joined text
   */
  public static String join(CharSequence separator, Iterable<?> elements) {
    final StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (Object element : elements) {
      if (!first) {
        // The separator goes only between elements. No elements give "", and null elements appear
        // as "null".
        sb.append(separator);
      }
      first = false;
      sb.append(element);
    }
    return sb.toString();
  }

  /**
   * Join the texts of the elements.
   *
   * @param separator separator between two elements
   * @param elements  elements
   * @return joined text
   */
  public static String join(CharSequence separator, Object[] elements) {
    return join(separator, Arrays.asList(elements));
  }

  /**
   * Join the texts of the elements.
   *
   * @param separator separator between two elements
   * @param elements  elements
   * @return joined text
   */
  public static String join(char separator, Iterable<?> elements) {
    return join(String.valueOf(separator), elements);
  }

  /**
   * Fold the elements into one value, from the first to the last.
   *
   * @param elements elements
   * @param start    start value
   * @param folder   combines the value so far with the next element
   * @param <T>      element type
   * @param <R>      value type
   * @return folded value
   */
  public static <T, R> R fold(Iterable<? extends T> elements, R start, BiFunction<? super R, ? super T, ? extends R> folder) {
    R result = start;
    for (T element : elements) {
      // The folder gets the value so far first, then the element. With no elements the start value
      // is returned.
      result = folder.apply(result, element);
    }
    return result;
  }

  /**
   * Fold the elements into one value, from the first to the last.
   *
   * @param elements elements
   * @param start    start value
   * @param folder   combines the value so far with the next element
   * @param <T>      element type
   * @param <R>      value type
   * @return folded value
   */
  public static <T, R> R reduce(Iterable<? extends T> elements, R start, BiFunction<? super R, ? super T, ? extends R> folder) {
    return fold(elements, start, folder);
  }

  // ----- choosing ----------------------------------------------------------------------------

  /**
   * Get the first value which is not {@code null}.
   *
   * @param value    value
   * @param fallback value used when the first is {@code null}
   * @param <T>      value type
   * @return value, or the fallback if it is {@code null}
   */
  public static <T> T firstNonNull(T value, T fallback) {
    // The fallback is returned only when the value is null, and it may itself be null.
    return value != null ? value : fallback;
  }

  /**
   * Get the first value, or the second if the first is {@code null}.
   *
   * @param value    value
   * @param fallback value used when the first is {@code null}
   * @param <T>      value type
   * @return value, or the fallback if it is {@code null}
   */
  public static <T> T firstOrElse(T value, T fallback) {
    return firstNonNull(value, fallback);
  }

  /**
   * Get the first element which fulfills a condition.
   *
   * @param elements  elements
   * @param condition condition
   * @param <T>       element type
   * @return first matching element, or {@code null} if none matches
   */
  public static <T> T findFirst(Iterable<? extends T> elements, Predicate<? super T> condition) {
    for (T element : elements) {
      // A null result can also mean a null element matched.
      if (condition.test(element)) {
        return element;
      }
    }
    return null;
  }

  /**
   * Get the key of the first entry whose value fulfills a condition.
   *
   * @param map       map
   * @param condition condition on the values
   * @param <K>       key type
   * @param <V>       value type
   * @return key of the first matching entry, or {@code null} if none matches
   */
  public static <K, V> K findKey(Map<K, V> map, Predicate<? super V> condition) {
    // "First" follows the map's iteration order. A null result can also be a null key.
    for (Map.Entry<K, V> entry : map.entrySet()) {
      if (condition.test(entry.getValue())) {
        return entry.getKey();
      }
    }
    return null;
  }

  /**
   * Get a value, or a fallback if it is {@code null}.
   *
   * @param value    value
   * @param fallback value used when the first is {@code null}
   * @param <T>      value type
   * @return value, or the fallback if it is {@code null}
   */
  public static <T> T nonNullOr(T value, T fallback) {
    return firstNonNull(value, fallback);
  }

  /**
   * Get a value, or a default if it is {@code null}.
   *
   * @param value        value
   * @param defaultValue value used when the first is {@code null}
   * @param <T>          value type
   * @return value, or the default if it is {@code null}
   */
  public static <T> T orDefault(T value, T defaultValue) {
    return firstNonNull(value, defaultValue);
  }

  /**
   * Get the text of a value, or a fallback text if it is {@code null}.
   *
   * @param value    value
   * @param fallback text used when the value is {@code null}
   * @return text
   */
  public static String toStringOr(Object value, String fallback) {
    // toString is never called on a null value.
    return value != null ? value.toString() : fallback;
  }

  /**
   * Get the largest of the values.
   *
   * @param order  order of the values
   * @param values values
   * @param <T>    value type
   * @return largest value
   */
  @SafeVarargs
  public static <T> T max(Comparator<? super T> order, T... values) {
    // Passing no values throws NoSuchElementException.
    return Collections.max(Arrays.asList(values), order);
  }

  /**
   * Get the largest of at least one int value.
   *
   * @param values values
   * @return largest value
   */
  public static int max(int... values) {
    // Passing no values throws NoSuchElementException from getAsInt.
    return Arrays.stream(values).max().getAsInt();
  }

  /**
   * Tell whether a collection holds an item equal to the given one.
   *
   * @param elements elements
   * @param item     item to look for
   * @return {@code true} if an equal item is present
   */
  public static boolean containsItem(Collection<?> elements, Object item) {
    // Equality follows the collection's own contains, such as equals or a comparator.
    return elements.contains(item);
  }

  /**
   * Get an element by its position in the iteration order.
   *
   * @param elements elements
   * @param index    position
   * @param <T>      element type
   * @return element
   * @throws IndexOutOfBoundsException if there is no element at the position
   */
  public static <T> T elementAt(Iterable<? extends T> elements, int index) {
    int i = 0;
    for (T element : elements) {
      // Walks from the start on each call. A negative index never matches and ends in the
      // exception.
      if (i++ == index) {
        return element;
      }
    }
    throw new IndexOutOfBoundsException("No element at " + index);
  }

  /**
   * Get an element by its position in the iteration order.
   *
   * @param elements elements
   * @param index    position
   * @param <T>      element type
   * @return element
   */
  public static <T> T get(Iterable<? extends T> elements, int index) {
    return elementAt(elements, index);
  }

  /**
   * Compare two iterables element by element with {@code equals}.
   *
   * @param first  first elements
   * @param second second elements
   * @return whether both have equal elements in the same order
   */
  public static boolean sameElements(Iterable<?> first, Iterable<?> second) {
    return elementsMatch(first.iterator(), second.iterator(), Objects::equals);
  }

  /**
   * Compare two iterators element by element.
   *
   * @param first  first elements
   * @param second second elements
   * @param match  tells whether two elements match
   * @param <A>    first element type
   * @param <B>    second element type
   * @return whether both have the same number of elements and each pair matches
   */
  public static <A, B> boolean elementsMatch(Iterator<A> first, Iterator<B> second, BiPredicate<? super A, ? super B> match) {
    while (first.hasNext() && second.hasNext()) {
      if (!match.test(first.next(), second.next())) {
        return false;
      }
    }
    // Both must run out together, so sequences of different lengths never match even if one is a
    // prefix of the other.
    return !first.hasNext() && !second.hasNext();
  }

  /**
   * Get a hash code of the elements in their order.
   *
   * @param elements elements
   * @return hash code
   */
  public static int hashOf(Iterable<?> elements) {
    int hash = 1;
    for (Object element : elements) {
      // Same formula as List.hashCode, so it agrees with the hash of a List holding these elements
      // in this order.
      hash = 31 * hash + Objects.hashCode(element);
    }
    return hash;
  }

  // ----- arrays ------------------------------------------------------------------------------

  /**
   * Get a list view of a part of an array.
   *
   * @param elements array
   * @param from     first index, included
   * @param to       last index, excluded
   * @param <T>      element type
   * @return list view
   */
  public static <T> List<T> subList(T[] elements, int from, int to) {
    // A view backed by the array. Bounds outside it throw IndexOutOfBoundsException.
    return Arrays.asList(elements).subList(from, to);
  }

  /**
   * Get a list view of the start of an array.
   *
   * @param elements array
   * @param count    number of elements
   * @param <T>      element type
   * @return list view of the first elements
   */
  public static <T> List<T> prefix(T[] elements, int count) {
    return subList(elements, 0, count);
  }

  /**
   * Get a list view of a part of an array.
   *
   * @param elements array
   * @param from     first index, included
   * @param to       last index, excluded
   * @param <T>      element type
   * @return list view
   */
  public static <T> List<T> slice(T[] elements, int from, int to) {
    return subList(elements, from, to);
  }

  /**
   * Fill each entry of an array with a new value.
   *
   * @param array    array to fill
   * @param supplier creates the values
   * @param <T>      element type
   * @return the array
   */
  public static <T> T[] fill(T[] array, Supplier<? extends T> supplier) {
    for (int i = 0; i < array.length; ++i) {
      // The supplier is called once per slot, so slots share a value only if the supplier returns
      // the same one.
      array[i] = supplier.get();
    }
    return array;
  }

  /**
   * Get the values of a collection as an array.
   *
   * @param values values
   * @return array
   */
  public static double[] toDoubleArray(Collection<? extends Number> values) {
    // Values follow the collection's iteration order.
    final double[] result = new double[values.size()];
    int i = 0;
    for (Number v : values) {
      // A null element throws NullPointerException.
      result[i++] = v.doubleValue();
    }
    return result;
  }

  /**
   * Get the low bytes of integers.
   *
   * @param values values
   * @return array with the low byte of each value
   */
  public static byte[] toByteArray(int[] values) {
    final byte[] result = new byte[values.length];
    for (int i = 0; i < values.length; ++i) {
      // Only the low 8 bits are kept, so 300 becomes 44 and 255 becomes -1.
      result[i] = (byte) values[i];
    }
    return result;
  }

  /**
   * Get a text of spaces.
   *
   * @param count number of spaces
   * @return spaces
   */
  public static String spaces(int count) {
    // A negative count gives the empty text.
    return " ".repeat(Math.max(0, count));
  }

  /**
   * Get the entries of a map as pairs of key and value.
   *
   * @param map map
   * @param <K> key type
   * @param <V> value type
   * @return list of pairs
   */
  public static <K, V> ArrayList<OrderedPair<K, V>> pairsOf(Map<K, V> map) {
    // Pairs follow the map's iteration order.
    final ArrayList<OrderedPair<K, V>> result = new ArrayList<>(map.size());
    for (Map.Entry<K, V> entry : map.entrySet()) {
      result.add(new OrderedPair<>(entry.getKey(), entry.getValue()));
    }
    return result;
  }

  /** Returns the largest of the values, NaN for none. */
  public static double maxOf(double... values) {
    // Starting from negative infinity lets any value win, and an empty call gives NaN. Math.max
    // returns NaN when either value is NaN, so maxOf(1, NaN, 3) is NaN.
    double max = values.length == 0 ? Double.NaN : Double.NEGATIVE_INFINITY;
    for (double v : values) {
      max = Math.max(max, v);
    }
    return max;
  }

  /** Returns the integers in the order of the collection's iteration. */
  public static int[] toIntArray(Collection<Integer> values) {
    final int[] result = new int[values.size()];
    int i = 0;
    for (Integer v : values) {
      // A null element throws NullPointerException on unboxing.
      result[i++] = v;
    }
    return result;
  }

  /** Returns the low bytes of the integers. */
  public static byte[] toBytes(int... values) {
    final byte[] result = new byte[values.length];
    for (int i = 0; i < values.length; i++) {
      // Same as toByteArray: only the low 8 bits are kept, so 256 becomes 0.
      result[i] = (byte) values[i];
    }
    return result;
  }

  /** Joins the parts with the separator between each two. */
  public static String joinArray(String separator, String... parts) {
    // null parts appear as "null".
    return String.join(separator, parts);
  }

  /** Returns an iterator over nothing. */
  public static <T> Iterator<T> emptyList() {
    // Returns an iterator, not a list.
    return Collections.emptyIterator();
  }

  /** Returns a thread safe view of the collection. */
  public static <T> Collection<T> synchronizedCollection(Collection<T> collection) {
    return Collections.synchronizedCollection(collection);
  }

  /** Returns the collection as it is, typed as a collection. */
  public static <T> Collection<T> asCollection(Collection<T> collection) {
    // There is no copy and no wrapper, so changes go to the argument itself.
    return collection;
  }

  /** Returns an enumeration over the elements. */
  public static <T> java.util.Enumeration<T> enumeration(Iterable<T> elements) {
    // Each call takes a new iterator from the iterable.
    return enumerationOf(elements.iterator());
  }

  /** Returns an enumeration over the rest of the iterator. */
  public static <T> java.util.Enumeration<T> enumerationOf(Iterator<T> iterator) {
    return new java.util.Enumeration<T>() {
      @Override
      public boolean hasMoreElements() {
        return iterator.hasNext();
      }

      @Override
      public T nextElement() {
        return iterator.next();
      }
    };
  }

  /** Returns the value, or the fallback where it is {@code null}. */
  public static <T> T nonNull(T value, T fallback) {
    return value != null ? value : fallback;
  }

  /** Returns the value, or the fallback where it is {@code null}. */
  public static Object valueOrDefault(Object value, Object fallback) {
    return value != null ? value : fallback;
  }

  /** Returns the object cast to the type, or {@code null} if it is not of that type. */
  public static <T> T asInstance(Class<T> type, Object object) {
    // A null object gives null.
    return type.isInstance(object) ? type.cast(object) : null;
  }
}
