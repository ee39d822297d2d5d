package unnamed;

import de.torrino.ac.database.CellStyleMap;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reads a CELLSTYLEMAP object: the count of cell styles, then each style with its cell format,
 * id, type and name, laid out like the cells of a table style.
 */
class CellStyleMapReader extends DxfObjectReaderBase<CellStyleMap> {
    @Override
    protected CellStyleMap createObject(DwgReader reader) {
        return new CellStyleMap(reader.getDocument());
    }

    @Override
    protected void readFields(DwgReader reader, ReadContext context, CellStyleMap map) {
        // The map's own handle is read once and passed to every cell read.
        long handle = map.getHandle().getValue();
        // The count comes first in the stream. A count of 0 or less reads no styles.
        int count = reader.readInt();
        // Each style gets its position as index, as when read from DXF.
        for (int i = 0; i < count; i++) {
            CellStyle cell = new CellStyle(TableDataKind.Table, "CELLSTYLE", i);
            TableStyleReader.readCellContent(handle, reader, cell);
            // Styles are appended after any already in the map, in stream order.
            map.getCellStyles().add(cell);
        }
    }

    @Override
    public String getDxfName() {
        return "CELLSTYLEMAP";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }

    @Override
    public String getClassName() {
        return "AcDbCellStyleMap";
    }
}
