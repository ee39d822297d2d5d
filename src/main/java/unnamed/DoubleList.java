package unnamed;

import java.util.NoSuchElementException;
import java.util.PrimitiveIterator;
import java.util.function.DoubleUnaryOperator;

public interface DoubleList extends DoubleIndexed {

    DoubleList insert(int index, double e);

    /**
     * Appending is inserting at index size(), the one insert position past the last element.
     */
    default DoubleList append(double e) {
        return insert(size(), e);
    }

    static DoubleList empty() {
        return of();
    }

    static DoubleList of(double... elements) {
        return PersistentDoubleList.of(elements);
    }

    static DoubleList copyOf(DoubleIndexed indexedList) {
        return PersistentDoubleList.from(indexedList);
    }

    /**
     * Each number is converted through DoubleIndexed.ofNumbers and then copied into a persistent
     * list.
     */
    @SafeVarargs
    static <N extends Number> DoubleList ofNumbers(N... numbers) {
        return copyOf(DoubleIndexed.ofNumbers(numbers));
    }

    /** Returns the value at the index; the same as {@link #get(int)}. */
    default double valueAt(int index) {
        return get(index);
    }

    /** Returns the value counted from the end: -1 is the last value. */
    default double getFromEnd(int index) {
        return get(size() + index);
    }

    /** Returns an iterator over the values, unboxed. */
    default PrimitiveIterator.OfDouble doubleIterator() {
        return new PrimitiveIterator.OfDouble() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < size();
            }

            @Override
            public double nextDouble() {
                if (!hasNext()) throw new NoSuchElementException();
                return get(next++);
            }
        };
    }

    /** Returns a list of the function's images of the values. */
    default DoubleList map(DoubleUnaryOperator function) {
        final double[] values = toArray();
        for (int i = 0; i < values.length; i++)
            values[i] = function.applyAsDouble(values[i]);
        return of(values);
    }

    /** Tells whether the values never decrease. */
    default boolean checkSorted() {
        for (int i = 1; i < size(); i++)
            if (get(i) < get(i - 1)) return false;
        return true;
    }

    /**
     * Searches the sorted values for x: returns its index if it is one of them, else minus the
     * number of values below it. For example, in [0, 1, 2] 1 gives 1 and 1.5 gives -2.
     */
    default int floorIndex(double x) {
        int low = 0;
        int high = size() - 1;
        while (low <= high) {
            final int mid = (low + high) >>> 1;
            final double v = get(mid);
            if (v < x) low = mid + 1;
            else if (v > x) high = mid - 1;
            else return mid;
        }
        return -low;
    }

    /**
     * Base of read-only views whose values are computed by {@link #valueAt(int)}; inserting gives a
     * new persistent list and leaves the view unchanged.
     */
    abstract class AbstractDoubleList extends DoubleIndexed.Base implements DoubleList {
        @Override
        public abstract double valueAt(int index);

        @Override
        public double get(int index) {
            return valueAt(index);
        }

        @Override
        public DoubleList insert(int index, double e) {
            return DoubleList.copyOf(this).insert(index, e);
        }
    }
}
