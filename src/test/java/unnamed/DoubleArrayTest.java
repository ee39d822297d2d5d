/*
 * Checks DoubleArray and DoubleIndexed. A range view writes into the backing array, copyWithin
 * handles overlapping spans, and views check their own bounds.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DoubleArrayTest {
    @Test
    void rangeWritesThrough() {
        final double[] values = {1, 2, 3, 4, 5};
        final DoubleArray array = new DoubleArray(values);
        // The view covers 2, 3, 4. Reversing inside it turns values itself into 1, 4, 3, 2, 5, so
        // the view shares storage with the array.
        array.range(1, 4).reverse(0, 2);
        assertArrayEquals(new double[] {1, 4, 3, 2, 5}, values);
    }

    @Test
    void copyWithinMayOverlap() {
        final DoubleArray array = new DoubleArray(new double[] {1, 2, 3, 4});
        // The result 1, 1, 2, 3 shows the first three values moved one place right without being
        // overwritten partway through the copy.
        array.copyWithin(0, 1, 3);
        assertArrayEquals(new double[] {1, 1, 2, 3}, array.toArray());
    }

    @Test
    void viewsCheckBounds() {
        // This is a two-value view starting at array index 1, so view index 1 is 9 and view index
        // 2 must throw.
        final DoubleIndexed view = DoubleIndexed.of(new double[] {7, 8, 9}, 1, 2);
        assertEquals(9, view.get(1));
        assertThrows(IndexOutOfBoundsException.class, () -> view.get(2));
        assertEquals("[8.0, 9.0]", DoubleIndexed.describe(view));
    }
}
