/*
 * Checks the two-dimensional array: row-first access through coordinates and index arrays, views
 * of rows and columns that write through, and failure on an array without rows.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class Array2DTest {
    @Test
    void indexArraysReadAndWriteRowFirst() {
        // Two rows of three cells, each holding "-".
        final Array2D<String> cells = Array2D.createFilled("-", 2, 3);
        // Writes "x" at row 1, column 2, which the index array below reads back.
        cells.consume("x", 1, 2);
        assertEquals("x", cells.get(new int[] {1, 2}));
        assertEquals("-", cells.get(0, 2));
        assertArrayEquals(new int[] {2, 3}, cells.bounds());
        // An index array with one entry instead of two is rejected.
        assertThrows(IllegalArgumentException.class, () -> cells.get(new int[] {1}));
    }

    @Test
    void rowViewWritesThrough() {
        final Array2D<Integer> cells = Array2D.create(2, 2);
        // Setting a cell through the row view changes the array itself.
        cells.getRowView(1).setAt(0, 7);
        assertEquals(7, cells.get(1, 0));
        assertEquals(2, cells.getColumnView(0).size());
        assertArrayEquals(new int[] {2}, cells.getRowArray(1).bounds());
    }

    @Test
    void withoutRowsEveryAccessFails() {
        // Four columns but no rows, so every cell access is out of range.
        final Array2D<Object> cells = Array2D.ofSizeY(4);
        assertEquals(0, cells.rowCount());
        assertEquals(4, cells.columnCount());
        assertThrows(IndexOutOfBoundsException.class, () -> cells.get(0, 0));
        // The shared empty array reports zero rows and zero columns.
        assertArrayEquals(new int[] {0, 0}, Array2D.empty().bounds());
    }
}
