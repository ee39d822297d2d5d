/*
 * Checks that double array views read the live array, that nested slices map back to the original
 * indexes, that ranges enforce their own end, and that empty arrays share one empty view.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ArrayViewsTest {
    @Test
    void viewShowsLaterWritesToTheArray() {
        final double[] values = {1, 2, 3};
        final DoubleIndexed view = ArrayViews.wrapDoubles(values);
        values[1] = 7;
        // The view is not a copy: the later write of 7 shows up.
        assertArrayEquals(new double[] {1, 7, 3}, view.toArray(), 0.0);
    }

    @Test
    void nestedSlicesReadFromTheOriginalArray() {
        final double[] values = {0, 1, 2, 3, 4, 5, 6, 7};
        // The range starts at index 3 with four values, {3, 4, 5, 6}, and slice(1, 4) keeps its
        // indexes 1 to 3, giving {4, 5, 6}.
        final DoubleIndexed slice = ArrayViews.wrapDoubleRange(values, 3, 4).slice(1, 4);
        assertArrayEquals(new double[] {4, 5, 6}, slice.toArray(), 0.0);
    }

    @Test
    void rangeViewRejectsIndexesPastItsEnd() {
        final DoubleIndexed range = ArrayViews.wrapDoubleRange(new double[] {0, 1, 2, 3}, 1, 2);
        assertEquals(2.0, range.get(1), 0.0);
        // Index 2 is past the range's two values, although the array itself has four.
        assertThrows(IndexOutOfBoundsException.class, () -> range.get(2));
    }

    @Test
    void emptyArrayGivesTheSharedEmptyView() {
        // No new view is made for an empty array; the shared EMPTY instance comes back.
        assertSame(DoubleIndexed.EMPTY, ArrayViews.wrapDoubles(new double[0]));
    }
}
