/*
 * Reads table geometry: row and column counts, a cell count, and then per-cell color, size, text
 * style link and border list.
 */
package unnamed;

import de.torrino.ac.database.TableGeometry;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.debug.Debug;

class TableGeometryReader extends DxfObjectReaderBase<TableGeometry> {

	@Override
	protected TableGeometry createObject(final DwgReader reader) {
		return new TableGeometry(reader.getDocument());
	}

	@Override
	public String getDxfName() {
		return "TABLEGEOMETRY";
	}

	@Override
	public String getClassName() {
		return "AcDbTableGeometry";
	}

	@Override
	public Integer getTypeCode() {
		return null;
	}

	@Override
	protected void readFields(final DwgReader reader, final ReadContext context, final TableGeometry geometry) {
		long handle = geometry.getHandle().getValue();
		int rows = reader.readBitLong();
		int columns = reader.readBitLong();
		int count = reader.readBitLong();
		// A mismatched cell count only logs a warning; the grid is still sized from rows and
		// columns, and the stored count is not used afterwards.
		if (count != rows * columns) {
			Debug.warn("Incorrect counts: %0 != %1 * %2", count, rows, columns);
		}
		geometry.resize(rows, columns);
		// Cells are read in the order allCells returns them after the resize, so that order must
		// match the stream layout.
		for (TableGeometry.Cell row : geometry.getCells().allCells()) {
			row.setColorIndex(reader.readBitLong());
			row.setHeight(reader.readBitDouble());
			row.setWidth(reader.readBitDouble());
			// The text style is assigned through a deferred callback with no type check.
			reader.resolveHandle(handle, row::setTextStyle);
			int valueCount = reader.readBitLong();
			for (int i = 0; i < valueCount; i++) {
				// Each border reads two vectors, four doubles and a bit long, with argument
				// evaluation left to right following the stream order.
				row.getBorders().add(new TableGeometry.CellBorder(reader.readVector3D(), reader.readVector3D(), reader.readBitDouble(), reader.readBitDouble(), reader.readBitDouble(), reader.readBitDouble(), reader.readBitLong()));
			}
		}
	}
}
