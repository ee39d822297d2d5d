package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * A rectangular grid of values that can be read by row and column.
 *
 * @param <T> the type of the values
 */
public interface Readable2DArray<T> {

    /** Returns the number of rows. */
    int rowCount();

    /** Returns the number of columns. */
    int columnCount();

    /** Returns the value at the row and column. */
    T get(int row, int column);

    /**
     * Returns a view whose values are those of this grid passed through the mapper on each read.
     */
    default <R> Readable2DArray<R> map(final Function<? super T, ? extends R> mapper) {
        final Readable2DArray<T> source = this;
        return new Readable2DArray<R>() {
            @Override
            public int rowCount() {
                return source.rowCount();
            }

            @Override
            public int columnCount() {
                return source.columnCount();
            }

            @Override
            public R get(final int row, final int column) {
                // The mapper runs again on every read and nothing is cached, so changes in the
                // source show through.
                return mapper.apply(source.get(row, column));
            }
        };
    }

    /** Returns a grid of one row and one column holding the value. */
    static <T> Readable2DArray<T> of(final T value) {
        return new Readable2DArray<T>() {
            @Override
            public int rowCount() {
                return 1;
            }

            @Override
            public int columnCount() {
                return 1;
            }

            @Override
            public T get(final int row, final int column) {
                // Only cell (0,0) exists; every other index throws.
                if (row != 0 || column != 0) {
                    throw new IndexOutOfBoundsException(row + "," + column);
                }
                return value;
            }
        };
    }

    /** Returns all values, row by row, as a new list. */
    default List<T> allCells() {
        // Sized up front from the current counts. The loops read the counts again on each pass.
        final List<T> cells = new ArrayList<>(rowCount() * columnCount());
        for (int row = 0; row < rowCount(); row++) {
            for (int column = 0; column < columnCount(); column++) {
                cells.add(get(row, column));
            }
        }
        return cells;
    }

    /** Returns a live read-only view of the row. */
    default Getter1D<T> getRowArray(int row) {
        return new Getter1D.Base<T>() {
            @Override
            public T get(int index) {
                // The row is fixed when the view is made, but the width is read on each size()
                // call, so the view follows the grid.
                return Readable2DArray.this.get(row, index);
            }

            @Override
            public int size() {
                return columnCount();
            }
        };
    }

    /**
     * Base for grid implementations; its text form lists the rows in brackets.
     *
     * @param <T> the type of the values
     */
    abstract class Base<T> implements Readable2DArray<T> {
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("[");
            for (int row = 0; row < rowCount(); row++) {
                // A 2 by 2 grid prints as [[a, b], [c, d]]. A grid with no rows gives [], and one
                // empty row gives [[]].
                sb.append(row == 0 ? "[" : ", [");
                for (int column = 0; column < columnCount(); column++) {
                    if (column > 0) {
                        sb.append(", ");
                    }
                    sb.append(get(row, column));
                }
                sb.append(']');
            }
            return sb.append(']').toString();
        }
    }
}
