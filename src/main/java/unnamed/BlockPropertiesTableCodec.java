/*
 * Decodes a block properties table. After the base-point parameter fields it reads a version, name
 * and description, and then a counted list of column descriptors. Next comes a grid of rows, each
 * a row id followed by one typed value per column, and then the next row id and three state bits.
 * Column handles are resolved relative to the table's own handle and may be set after this method
 * returns.
 */
package unnamed;

import de.torrino.ac.database.BlockPropertiesTable;
import de.torrino.ac.database.Grips;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;
import java.util.function.Supplier;

/**
 * Reads the body of block properties table
 */
class BlockPropertiesTableCodec extends AbstractBasepointParameterCodec<BlockPropertiesTable> {
    @Override
    protected void readFields(DwgReader reader, ReadContext dd, BlockPropertiesTable t) throws IOException {
        super.readFields(reader, dd, t);
        t.setVersion(reader.readInt());
        t.setName(reader.readStringB());
        t.setDescription(reader.readStringB());

        // The Columns
        final int columnCount = reader.readInt();
        // A negative count stops the read with an IOException before any column is allocated; the
        // row count below is checked the same way.
        if (columnCount < 0) {
            throw new IOException("Invalid block properties table column count: " + columnCount + "!");
        }
        // Columns are allocated up front and filled in iteration order; each one begins with a
        // handle reference and ends with an owner handle reference.
        final ObjectIndexable<BlockPropertiesTable.ColumnInfo> columns = ObjectIndexable.generate(columnCount, BlockPropertiesTable.ColumnInfo::new);
        long t_handle = t.getHandle().getValue();
        for (BlockPropertiesTable.ColumnInfo info : columns) {
            reader.resolveReference(t_handle, info::setHandle);
            info.setDataType(reader.readRawShort());
            info.setWidth(reader.readRawShort());
            info.setName(reader.readStringB());
            info.setExtra(readNode(reader));
            // Both values use the shared typed-value reader, so a -9999 type code gives a null
            // value, while an unknown code throws an IOException.
            info.setValue(readValue(reader));
            info.setSecondaryValue(readValue(reader));
            info.setEnabled(reader.readBit());
            info.setLocked(reader.readBit());
            info.setVisible(reader.readBit());
            info.setReadOnly(reader.readBit());
            info.setFrozen(reader.readBit());
            info.setDescription(reader.readStringB());
            reader.resolveReference(t_handle, info::setOwnerHandle);
        }
        t.setColumns(columns);

        // The cells as parameters
        final int rowCount = reader.readInt();
        if (rowCount < 0) {
            throw new IOException("Invalid block properties table row count: " + rowCount + "!");
        }
        // The grid reuses the column count read above; for example, 2 rows and 3 columns read row
        // id, 3 values, row id, 3 values.
        final Array2D<Grips.Variant> cells = Array2D.create(rowCount, columnCount);
        // Row ids start at zero and are overwritten as each row is read.
        final ObjectIndexable<Integer> row_ids = ObjectIndexable.generate(rowCount, (Supplier<Integer>) () -> 0);
        for (int i = 0; i < rowCount; i++) {
            // the row Id
            row_ids.setAt(i, reader.readInt());
            for (int j = 0; j < columnCount; j++) {
                final Grips.Variant v = readValue(reader);
                cells.set(v, i, j);
            }
        }
        t.setRowIdsAndCells(row_ids, cells);

        // next Row Id
        t.setNextRowId(reader.readInt());

        // These three bits belong to the table itself, separate from the per-column flags read
        // above.
        t.setEnabled(reader.readBit());
        t.setLocked(reader.readBit());
        t.setVisible(reader.readBit());
    }

    @Override
    protected BlockPropertiesTable createObject(DwgReader reader) {
        return new BlockPropertiesTable(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "AcDbBlockPropertiesTable";
    }

    @Override
    public String getDxfName() {
        return "BLOCKPROPERTIESTABLE";
    }
}
