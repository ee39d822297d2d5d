/*
 * Checks IntRanges. Stepped ranges stop at the last value before the end. Two-argument ranges
 * include both bounds, may count down, and can be iterated again. A zero step, or a step pointing
 * away from the end, is rejected.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class IntRangesTest {
    private static List<Integer> values(IntRange range) {
        final List<Integer> result = new ArrayList<>();
        range.forEach(result::add);
        return result;
    }

    @Test
    void stepStopsAtLastReachableValue() {
        // Stepping by 3 from 0 toward 10 gives 0, 3, 6, 9; the next value, 12, would pass 10.
        assertEquals(List.of(0, 3, 6, 9), values(IntRanges.range(0, 10, 3)));
    }

    @Test
    void rangeCountsDownAndCanBeWalkedTwice() {
        // Both bounds are included, so 5 down to 2 gives four values.
        final IntRange range = IntRanges.range(5, 2);
        assertEquals(List.of(5, 4, 3, 2), values(range));
        assertEquals(List.of(5, 4, 3, 2), values(range));
    }

    @Test
    void lengthZeroIsEmptyAndWrongDirectionThrows() {
        assertEquals(List.of(), values(IntRanges.range(0)));
        // A step of -1 moves away from 10 and a step of 0 never advances, so both throw.
        assertThrows(IllegalArgumentException.class, () -> IntRanges.range(0, 10, -1));
        assertThrows(IllegalArgumentException.class, () -> IntRanges.range(0, 10, 0));
    }
}
