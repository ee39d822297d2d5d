package unnamed;

import de.torrino.ac.database.DataTable;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reads a DATATABLE object: version, column and row counts and the table name, then each column
 * with its cell type, its name and one value per row.
 */
class DataTableReader extends DxfObjectReaderBase<DataTable> {
    @Override
    protected DataTable createObject(DwgReader reader) {
        return new DataTable(reader.getDocument());
    }

    @Override
    protected void readFields(DwgReader reader, ReadContext context, DataTable table) {
        // Kept for the handle cells, which are filled in later once their object is known.
        long handle = table.getHandle().getValue();
        table.setVersion(reader.readShort());
        // The stream order is fixed: version, column count, row count, name, then the columns.
        int columnCount = reader.readInt();
        table.setNumRows(reader.readInt());
        table.rename(reader.readString());
        for (int c = 0; c < columnCount; c++) {
            // A type code that is not known becomes Unknown, and the values of that column are
            // then not read.
            DataTable.CellType type = DataTable.CellType.fromCode(reader.readInt(), DataTable.CellType.Unknown);
            DataTable.Column column = table.addColumn(reader.readString(), type);
            // The row count is set before any column is added; each column reads one value per
            // row.
            for (int row = 0; row < column.size(); row++) {
                readCell(reader, handle, column, row);
            }
        }
    }

    /**
     * Reads one cell value in the form its column's type gives; handles come from the handle
     * stream and are set once their object is known.
     */
    private static void readCell(DwgReader reader, long handle, DataTable.Column column, int row) {
        DataTable.CellType type = column.getCellType();
        switch (type) {
            case Integer:
                column.setCell(row, DataTable.Cell.ofInt(reader.readInt()));
                break;
            case Double:
                column.setCell(row, DataTable.Cell.ofDouble(reader.readDouble()));
                break;
            case CharPtr:
                column.setCell(row, DataTable.Cell.ofString(reader.readString()));
                break;
            case Point:
                column.setCell(row, DataTable.Cell.ofPoint(reader.readPoint3dDouble()));
                break;
            case Bool:
                column.setCell(row, DataTable.Cell.ofBool(reader.readBit()));
                break;
            case Vector:
                column.setCell(row, DataTable.Cell.ofVector(reader.readVector()));
                break;
            case Unknown:
                // a column of unknown type carries no values
                break;
            default:
                // The cell is set only once the handle's object is known, possibly after this
                // method has returned, so the column and row are kept by the lambda.
                reader.forHandle(handle, object -> column.setCell(row, DataTable.Cell.ofTypedHandle(type, object)));
                break;
        }
    }

    @Override
    public String getDxfName() {
        return "DATATABLE";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }

    @Override
    public String getClassName() {
        return "AcDbDataTable";
    }
}
