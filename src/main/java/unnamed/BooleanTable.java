/*
 * Read-only boolean table: implementers supply getPrimitive and the sizes, and get boxed access
 * and a row view in return. EMPTY reports zero sizes and throws on any read.
 */
package unnamed;

public interface BooleanTable extends Readable2DArray<Boolean> {

	BooleanTable EMPTY = new BooleanTableBase() {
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

	boolean getPrimitive(int x, int y);

	@Override
	default Boolean get(int x, int y) {
		return getPrimitive(x, y);
	}

	/**
	 * The view is live: each read calls getPrimitive with the fixed x, and its size is
	 * columnCount.
	 */
	default BooleanGetter1D row(int x) {
		final int fx = x;
		return new BooleanGetter1D() {
			@Override
			public boolean getBoolean(int y) {
				return BooleanTable.this.getPrimitive(fx, y);
			}

			@Override
			public int size() {
				return columnCount();
			}
		};
	}

	@Override
	default Getter1D<Boolean> getRowArray(int rowIndex) {
		return row(rowIndex);
	}

	// Empty class for easy inheritance
	abstract class BooleanTableBase extends Readable2DArray.Base<Boolean> implements BooleanTable {}
}
