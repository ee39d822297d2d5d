package unnamed;

import java.util.function.Function;

/**
 * Visits every index combination within {@link #bounds()}.
 *
 * @see Dimensioned
 */
public interface ArrayEnumerable<T> extends ArrayIndexes<T> {

    /**
     * The same indexes array is reused and changed after each call, so implementations must copy
     * it if they keep it.
     */
    void consume(T e, int... indexes);

    // example: enumerate(indexes -> new double[0]);
    // steps the indexes like an odometer, last dimension fastest
    default ArrayEnumerable<T> enumerate(Function<int[], ? extends T> fill) {
        // The bounds are read once; a change to them during the walk is not seen.
        int[] bounds = bounds();
        int length = bounds.length;
        int[] indexes = new int[length];
        // Starting at length - 1 lets the loop run at least once unless there are no dimensions or
        // a bound is zero.
        int i = length - 1;
        for (int bound : bounds) {
            if (bound == 0) {
                i = -1;
            }
        }

        while (i >= 0) {
            // fill gets a copy, because the shared array keeps changing.
            T terminal = fill.apply(indexes.clone());
            consume(terminal, indexes);

            // Example with bounds {2, 3}: {0,0}, {0,1}, {0,2}, {1,0} ... {1,2}, then every index
            // wraps to 0, i falls below 0 and the walk ends.
            for (i = length - 1; i >= 0; i--) {
                // A zero bound never reaches here, because the walk is skipped when any bound is
                // zero.
                if (++indexes[i] >= bounds[i]) {
                    indexes[i] = 0;
                } else { // break if index has not overflowed
                    break;
                }
            }
        }

        // Returns this so calls can be chained.
        return this;
    }
}
