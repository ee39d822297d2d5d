/*
 * Writable boolean grid indexed (x, y), where x picks a row and y a column. Boxed sets unwrap to
 * the primitive set. Row and column views are live wrappers that read and write through the grid.
 * EMPTY has zero rows and columns and throws on every access.
 */
package unnamed;

public interface BooleanGrid extends Array2D<Boolean>, BooleanTable {

	BooleanGrid EMPTY = new BooleanGrid() {
		@Override
		public void set(boolean value, int x, int y) {
			throw new IndexOutOfBoundsException();
		}

		@Override
		public boolean getPrimitive(int x, int y) {
			throw new IndexOutOfBoundsException();
		}

		@Override
		public int rowCount() {
			return 0;
		}

		@Override
		public int columnCount() {
			return 0;
		}
	};

	void set(boolean value, int x, int y);

	/**
	 * Unboxing a null Boolean here throws NullPointerException.
	 */
	@Override
	default void set(Boolean value, int x, int y) {
		set(value.booleanValue(), x, y);
	}

	/**
	 * Row view: x is fixed and y varies, so its size is the column count.
	 */
	default BooleanArray1D ofSizeY(int x) {
		final int fx = x;
		return new BooleanArray1D() {
			@Override
			public void setBoolean(boolean value, int y) {
				BooleanGrid.this.set(value, fx, y);
			}

			@Override
			public boolean getBoolean(int y) {
				return BooleanGrid.this.getPrimitive(fx, y);
			}

			@Override
			public int size() {
				return columnCount();
			}
		};
	}

	/**
	 * Column view: y is fixed and x varies, so its size is the row count.
	 */
	@Override
	default BooleanArray1D getColumnView(int column) {
		final int fy = column;
		return new BooleanArray1D() {
			@Override
			public void setBoolean(boolean value, int x) {
				BooleanGrid.this.set(value, x, fy);
			}

			@Override
			public boolean getBoolean(int x) {
				return BooleanGrid.this.getPrimitive(x, fy);
			}

			@Override
			public int size() {
				return rowCount();
			}
		};
	}

	/**
	 * row, getRowArray and getRowView all return the same kind of ofSizeY view.
	 */
	@Override
	default BooleanGetter1D row(int x) {
		return ofSizeY(x);
	}

	@Override
	default Getter1D<Boolean> getRowArray(int row) {
		return ofSizeY(row);
	}

	@Override
	default Array1D getRowView(int row) {
		return ofSizeY(row);
	}
}
