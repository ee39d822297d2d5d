package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.DoubleConsumer;
import java.util.function.IntToDoubleFunction;

/**
 * A sequence of numbers read by index. Implementations give {@link #size()} and one of
 * {@link #get(int)} or {@link #knotAt(int)}; each of the two reads through the other.
 */
public interface DoubleIndexed {
    /** The empty sequence. */
    Accessor EMPTY = of();

    /** Returns the number of values. */
    int size();

    /** Returns the value at the index. */
    default double get(int index) {
        // get and knotAt read through each other. An implementation that overrides neither
        // recurses until StackOverflowError.
        return knotAt(index);
    }

    /** Returns the value at the index. */
    default double knotAt(int index) {
        return get(index);
    }

    /** Returns the value at the index. */
    default double valueAt(int index) {
        // Accessor overrides get to call valueAt, which is why valueAt is abstract there.
        return get(index);
    }

    /** Returns an iterator over the values in order. */
    default java.util.PrimitiveIterator.OfDouble doubleIterator() {
        // The size is taken when the iterator is made. The values are read as it advances.
        return java.util.stream.IntStream.range(0, size()).mapToDouble(this::get).iterator();
    }

    /** Returns the value at the index, counted from the end when negative: -1 is the last value. */
    default double getWrapped(int index) {
        // Wraps only once: -size() maps to 0, and anything lower stays negative for get to reject.
        return get(index < 0 ? size() + index : index);
    }

    /** Tells whether there are no values. */
    default boolean isEmpty() {
        return size() == 0;
    }

    /** Copies {@code length} values from {@code indexableOffset} into the buffer at {@code bufferOffset}; returns the count. */
    default int copyInto(double[] buffer, int bufferOffset, int indexableOffset, int length) {
        for (int i = 0; i < length; i++)
            buffer[bufferOffset + i] = get(indexableOffset + i);
        return length;
    }

    /** Copies all values into the buffer at the offset; returns the count. */
    default int copyInto(double[] buffer, int bufferOffset) {
        return copyInto(buffer, bufferOffset, 0, size());
    }

    /** Copies {@code count} values from {@code srcPos} into {@code dest} at {@code destPos}; returns the count. */
    default int copyTo(double[] dest, int destPos, int srcPos, int count) {
        return copyInto(dest, destPos, srcPos, count);
    }

    /** Returns the values in a new array. */
    default double[] toArray() {
        final double[] result = new double[size()];
        copyInto(result, 0);
        return result;
    }

    /** Returns a view of the values from {@code from} (inclusive) to {@code to} (exclusive). */
    default DoubleIndexed range(int from, int to) {
        if (from < 0 || to > size() || from > to)
            throw new IndexOutOfBoundsException("range " + from + ".." + to + " of " + size());
        final DoubleIndexed source = this;
        // The view reads through the source, so changes there show. It passes the index on without
        // checking it against its own size.
        return new Accessor() {
            @Override
            public double valueAt(int index) {
                return source.get(from + index);
            }

            @Override
            public int size() {
                return to - from;
            }
        };
    }

    /** Returns a view of the values from {@code from} (inclusive) to {@code to} (exclusive). */
    /** Returns the differences of neighbouring values, one fewer than there are values. */
    default DoubleIndexed deltas() {
        // The max keeps an empty sequence from asking for an array of length -1. For 1, 4, 9 the
        // result is 3, 5.
        final int n = Math.max(0, size() - 1);
        final double[] result = new double[n];
        for (int i = 0; i < n; i++)
            result[i] = get(i + 1) - get(i);
        return of(result);
    }

    /** Returns the values as an indexed sequence; a view that already is one returns itself. */
    default DoubleIndexed toIndexed() {
        return this;
    }

    default DoubleIndexed slice(int from, int to) {
        return range(from, to);
    }

    /** Returns the first {@code count} values. */
    default DoubleIndexed head(int count) {
        return slice(0, count);
    }

    /** Returns a view of the values from {@code from} to the end. */
    default DoubleIndexed tail(int from) {
        return range(from, size());
    }

    /** Hands each value, in order, to the action. */
    default void forEach(DoubleConsumer action) {
        for (int i = 0; i < size(); i++)
            action.accept(get(i));
    }

    /** Returns a sequence of a copy of the values. */
    static Accessor of(double... values) {
        // Cloned so that later changes to the caller's array do not show.
        return of(values.clone(), 0, values.length);
    }

    /** Returns a view of {@code length} values of the array from the offset. */
    static Accessor of(double[] values, int offset, int length) {
        if (offset < 0 || length < 0 || offset + length > values.length)
            throw new IndexOutOfBoundsException("slice " + offset + "+" + length + " of " + values.length);
        // Unlike of(double...), this view does not copy, so writes to the array show through.
        return new Accessor() {
            @Override
            public double valueAt(int index) {
                if (index < 0 || index >= length) throw new IndexOutOfBoundsException("No such element: " + index);
                return values[offset + index];
            }

            @Override
            public int size() {
                return length;
            }
        };
    }

    /** Returns a view of {@code length} values of the array from the offset. */
    static DoubleIndexed slice(double[] values, int offset, int length) {
        return of(values, offset, length);
    }

    /** Returns the sequence of {@code count} values computed from their index. */
    static Accessor of(int count, IntToDoubleFunction function) {
        // The function runs on every read; nothing is cached and the index is not checked.
        return new Accessor() {
            @Override
            public double valueAt(int index) {
                return function.applyAsDouble(index);
            }

            @Override
            public int size() {
                return count;
            }
        };
    }

    /** Returns a sequence of a copy of the values. */
    static DoubleIndexed copyOf(DoubleIndexed values) {
        return of(values.toArray());
    }

    /** Returns a sequence of a copy of the values. */
    static DoubleIndexed copyOf(double[] values) {
        return of(values);
    }

    /** Returns the sequence of the numbers as doubles. */
    @SafeVarargs
    static <N extends Number> DoubleIndexed ofNumbers(N... numbers) {
        final double[] values = new double[numbers.length];
        for (int i = 0; i < numbers.length; i++)
            values[i] = numbers[i].doubleValue();
        // The array is new here, so the view needs no clone.
        return of(values, 0, values.length);
    }

    /** Returns the sequence of the numbers as doubles. */
    static DoubleIndexed ofNumbers(Collection<? extends Number> numbers) {
        return ofNumbers(numbers.toArray(new Number[0]));
    }

    /** Formats the values as {@code [a, b, c]}. */
    static String describe(DoubleIndexed values) {
        return Arrays.toString(values.toArray());
    }

    /** Tells whether the object is a sequence of the same values. */
    static boolean equalValues(DoubleIndexed values, Object o) {
        if (values == o) return true;
        // Arrays.equals compares bit patterns, so NaN equals NaN but 0.0 differs from -0.0. Any
        // DoubleIndexed with the same values counts as equal, whatever its class.
        return o instanceof DoubleIndexed && Arrays.equals(values.toArray(), ((DoubleIndexed) o).toArray());
    }

    /**
     * Base of sequences: equality, hash code and text by the values.
     */
    abstract class Base implements DoubleIndexed {
        @Override
        public boolean equals(Object o) {
            return equalValues(this, o);
        }

        @Override
        public int hashCode() {
            // Uses the same bitwise comparison as equals, so equal sequences hash alike.
            return Arrays.hashCode(toArray());
        }

        @Override
        public String toString() {
            return describe(this);
        }
    }

    /**
     * Base of sequences that are implemented by {@link #get(int)}.
     */
    abstract class SimpleIndexed extends Base {
        @Override
        public abstract double get(int index);
    }

    /**
     * Base of sequences whose values are computed by {@link #valueAt(int)}.
     */
    abstract class Accessor extends Base {
        /** Returns the value at the index. */
        public abstract double valueAt(int index);

        @Override
        public double get(int index) {
            return valueAt(index);
        }
    }
}
