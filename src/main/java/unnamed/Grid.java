package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * A grid of immutable size that contains a generic type, backed by a two-dimensional array.
 * @param <T> The type contained in the grid
 */
public class Grid<T> extends Readable2DArray.Base<T> implements Array2D<T> {

	/**
	 * Stored as Object because generic arrays cannot be created; get casts each cell back to T
	 * unchecked.
	 */
	private final Object[][] cells;

	public Grid(int sizeX, int sizeY) {
		// Zero sizes are rejected so that columnCount can always read cells[0].
		if (sizeX <= 0 || sizeY <= 0) throw new IllegalArgumentException("Need positive sizes!");
		cells = new Object[sizeX][sizeY];
	}

	public Grid(Supplier<? extends T> source, int sizeX, int sizeY) {
		this(sizeX, sizeY);
		for (Object[] row: cells) {
			Lists.fill(row, source);
		}
	}

	/**
	 * Fills row-major: index 5 with sizeY 3 lands at x 1, y 2. Extra elements are ignored once the
	 * grid is full.
	 */
	public Grid(int sizeX, int sizeY, Iterable<T> points) {
		this(sizeX, sizeY);

		int index = 0;
		int max = sizeX * sizeY;

		for (T o: points) {
			// Stops early without consuming the rest of points.
			if (index == max) return;
			set(o, index / sizeY, index % sizeY);
			index++;
		}

		if (index < max) {
			throw new IllegalArgumentException("Not enough elements in points to fill the ");
		}
	}

	/**
	 * Copies element by element, so later changes to values are not seen here.
	 */
	public Grid(Readable2DArray<T> values) {
		this.cells = new Object[values.rowCount()][values.columnCount()];

		for (int x = values.rowCount() - 1; x >= 0; x--) {
			Object[] row = this.cells[x];
			for (int y = values.columnCount() - 1; y >= 0; y--) {
				row[y] = values.get(x, y);
			}
		}
	}


	@Override
	public void set(T value, int x, int y) {
		cells[x][y] = value;
	}

	@Override
	public int rowCount() {
		return cells.length;
	}

	@Override
	public int columnCount() {
		return cells[0].length;
	}

	@Override
	@SuppressWarnings("unchecked")
	public T get(int x, int y) {
		return (T) cells[x][y];
	}

	/** Returns the size in the dimension: 0 for the rows, 1 for the columns. */
	public int size(int dimension) {
		return bounds()[dimension];
	}

	/** Hands every value to the action, row by row. */
	public void forEach(Consumer<? super T> action) {
		for (int x = 0; x < rowCount(); x++) {
			for (int y = 0; y < columnCount(); y++) {
				action.accept(get(x, y));
			}
		}
	}

	/** Returns the values of row x, as a new list. */
	public List<T> getRow(int x) {
		final List<T> row = new ArrayList<>(columnCount());
		for (int y = 0; y < columnCount(); y++) {
			row.add(get(x, y));
		}
		return row;
	}

	/** Returns the values of column y, as a new list. */
	public List<T> getColumn(int y) {
		final List<T> column = new ArrayList<>(rowCount());
		for (int x = 0; x < rowCount(); x++) {
			column.add(get(x, y));
		}
		return column;
	}

	/** Sets every cell to the function's value for its (x, y). */
	public void fill(IntBiFunction<? extends T> f) {
		for (int x = 0; x < rowCount(); x++) {
			for (int y = 0; y < columnCount(); y++) {
				set(f.applyAsInt(x, y), x, y);
			}
		}
	}

	public <R> Grid<R> map(Function<? super T, ? extends R> f) {
		return resizeMapped(rowCount(), columnCount(), f, null);
	}


	public Grid<T> resize(int newSizeX, int newSizeY, IntBiFunction<? extends T> filler) {
		return resizeMapped(newSizeX, newSizeY, t -> t, filler);
	}


	/**
	 * Cells inside both the old and new bounds are mapped; new cells come from filler, or stay
	 * null when filler is null.
	 */
	public <R> Grid<R> resizeMapped(
			int newSizeX, int newSizeY,
			Function<? super T, ? extends R> mapper,
			IntBiFunction<? extends R> filler)
	{
		final int oldSizeX = rowCount();
		final int oldSizeY = columnCount();
		Grid<R> newGrid = new Grid<>(newSizeX, newSizeY);
		// Runs when newGrid is filled, while this grid is still read.
		newGrid.fill((x, y) -> {
			if (x < oldSizeX && y < oldSizeY) {
				return mapper.apply(get(x, y));
			} else {
				return filler != null ? filler.applyAsInt(x, y) : null;
			}
		});
		return newGrid;
	}
}
