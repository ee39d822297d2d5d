/*
 * Checks a one-cell grid made with of, and a 2 x 3 grid computed from its indices that is then
 * mapped to strings and printed row by row.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class Readable2DArrayTest {

    @Test
    void singleCellGridRejectsOtherCells() {
        final Readable2DArray<String> grid = Readable2DArray.of("x");
        assertEquals(1, grid.rowCount());
        assertEquals("x", grid.get(0, 0));
        // Column 1 lies past the only column, so get throws IndexOutOfBoundsException.
        assertThrows(IndexOutOfBoundsException.class, () -> grid.get(0, 1));
    }

    @Test
    void mappedViewReadsThroughTheMapper() {
        final Readable2DArray<Integer> grid = new Readable2DArray.Base<Integer>() {
            @Override
            public int rowCount() {
                return 2;
            }

            @Override
            public int columnCount() {
                return 3;
            }

            @Override
            public Integer get(int row, int column) {
                // Each cell encodes its position, so row 1, column 2 gives 12 and the mapped value
                // "v12" shows which cell was read.
                return row * 10 + column;
            }
        };
        final Readable2DArray<String> mapped = grid.map(v -> "v" + v);
        assertEquals(3, mapped.columnCount());
        assertEquals("v12", mapped.get(1, 2));
        // The rows print in order, each as a bracketed, comma-separated list inside an outer pair
        // of brackets.
        assertEquals("[[0, 1, 2], [10, 11, 12]]", grid.toString());
    }
}
