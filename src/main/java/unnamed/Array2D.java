package unnamed;

/**
 * A 2-dimensional array that can be read and written at (x, y), x being the row and y the column.
 *
 * @param <T> the type of element in this array.
 */
public interface Array2D<T> extends Readable2DArray<T>, ArrayEnumerable<T> {

    /** Sets the element at (x, y). */
    void set(T value, int x, int y);

    /**
     * Returns the two bounds, rows first.
     */
    @Override
    default int[] bounds() {

        // Rows come first, the same order get(int...) and consume expect.
        return new int[] {this.rowCount(), this.columnCount()};
    }

    /**
     * Routes the generic n-index read to get; exactly two indices are accepted, row first.
     */
    @Override
    default T get(int... indices) {

        // A wrong number of indices fails with IllegalArgumentException, before any index is used;
        // extra indices are never silently ignored.
        checkIndexCount(indices);
        return this.get(indices[0], indices[1]);
    }

    /**
     * Routes the generic n-index write to set; exactly two indices are accepted, row first.
     */
    @Override
    default void consume(T element, int... indices) {

        checkIndexCount(indices);
        this.set(element, indices[0], indices[1]);
    }

    /** Returns a live view of the row; writes through it change this array. */
    default Array1D<T> getRowView(int row) {

        return new Array1D<T>() {
            @Override
            public void setAt(int index, T element) {
                // The row stays fixed and the view index selects the column, so a write lands in
                // this array.
                Array2D.this.set(element, row, index);
            }

            @Override
            public T get(int index) {
                return Array2D.this.get(row, index);
            }

            @Override
            public int size() {
                // A row holds one element per column; the size is read on each call.
                return columnCount();
            }
        };
    }

    /** Returns a live view of the column; writes through it change this array. */
    default Array1D<T> getColumnView(int column) {

        return new Array1D<T>() {
            @Override
            public void setAt(int index, T element) {
                Array2D.this.set(element, index, column);
            }

            @Override
            public T get(int index) {
                return Array2D.this.get(index, column);
            }

            @Override
            public int size() {
                // A column holds one element per row.
                return rowCount();
            }
        };
    }

    /** Returns an array without rows or columns. */
    static <T> Array2D<T> empty() {

        // Zero rows and zero columns: bounds() gives {0, 0}.
        return ofSizeY(0);
    }

    /** Returns an array without rows that has the given number of columns. */
    static <T> Array2D<T> ofSizeY(int columns) {

        // With no rows, every get and set throws; the column count is only reported by columnCount
        // and bounds.
        return new Array2D<T>() {
            @Override
            public void set(T value, int x, int y) {
                throw new IndexOutOfBoundsException("No rows to set in!");
            }

            @Override
            public int rowCount() {
                return 0;
            }

            @Override
            public int columnCount() {
                return columns;
            }

            @Override
            public T get(int x, int y) {
                throw new IndexOutOfBoundsException("No rows to get from!");
            }
        };
    }

    /** Returns an array of the size whose elements are all null. */
    static <T> Array2D<T> create(int rows, int columns) {

        // Zero rows skips Grid and still keeps the column count.
        return rows == 0 ? ofSizeY(columns) : new Grid<>(rows, columns);
    }

    /** Returns an array of the size whose elements are all the value. */
    static <T> Array2D<T> createFilled(T value, int rows, int columns) {

        // The supplier returns the same reference on every call, so a mutable value is never
        // copied per cell.
        return rows == 0 ? ofSizeY(columns) : new Grid<>(() -> value, rows, columns);
    }

    private static void checkIndexCount(int[] indices) {

        if (indices.length != 2) {
            throw new IllegalArgumentException("Invalid number of indexes for 2-dimensional array: " + indices.length);
        }
    }
}
