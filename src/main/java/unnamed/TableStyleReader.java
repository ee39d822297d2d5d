package unnamed;

import de.torrino.ac.database.MTextEntity;
import de.torrino.ac.database.TableEntity;
import de.torrino.ac.database.TableStyle;
import de.torrino.ac.database.TextStyle2;
import de.torrino.ac.database.ValueType;
import de.torrino.ac.database.Dimension3;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reads a TABLESTYLE object, whose body layout differs between R2007+ files and older ones.
 */
class TableStyleReader extends ObjectReader2<TableStyle> {
    @Override
    protected TableStyle createObject(DwgReader reader) {
        return new TableStyle(reader.getDrawing());
    }

    /**
     * Reads one cell format record: value type short, flag bit, then format string, in that order.
     */
    private static void readCellStyle(DwgReader reader, TableStyle.CellFormat cellFormat) {
        cellFormat.setValueType(reader.readShort());
        cellFormat.setFlag(reader.readBit());
        cellFormat.setFormat(reader.readString());
    }

    /**
     * Fills one group of legacy cell settings. The text style is resolved later by handle; the
     * callback either sets it or reports a wrong type if the found object is not a text style.
     */
    static void readTableStyleData(DwgReader reader, TableStyle.Cells cells, long handle) {
        reader.findObject(handle, textStyle -> {
            TextStyle2 style = textStyle.getObject(TextStyle2.class);
            if (style == null) {
                reader.reportWrongType(textStyle, "STYLE");
            } else {
                cells.setTextStyle(style);
            }
        });
        // Everything below is read straight from the stream in a fixed order, so reordering these
        // calls misaligns every later field.
        cells.setTextHeight(reader.readDouble());
        cells.setAlignment(MTextEntity.Attachment.of(reader.readShort(), MTextEntity.Attachment.TopLeft));
        cells.setDescription(reader.readString());
        cells.setName(reader.readString());
        cells.setHeaderVisible(reader.readBit());

        // The six formats must be read in this exact order: title, header, data, margin, border,
        // other.
        readCellStyle(reader, cells.getTitleFormat());
        readCellStyle(reader, cells.getHeaderFormat());
        readCellStyle(reader, cells.getDataFormat());
        readCellStyle(reader, cells.getMarginFormat());
        readCellStyle(reader, cells.getBorderFormat());
        readCellStyle(reader, cells.getOtherFormat());

        // These three values exist only in R2004+ streams; reading them for older files would
        // consume bytes of the next field.
        if (reader.isR2004Plus()) {
            cells.setValueKind(ValueType.fromCodeOrDefault(reader.readInt(), ValueType.Unknown));
            cells.setValueSource(Dimension3.fromIndexOrDefault(reader.readInt(), Dimension3.None));
            cells.setColorIndex(reader.readLong());
        }
    }

    /**
     * Reads the shared cell base first, then flags, value type (Label when the code is unknown)
     * and format handle.
     */
    static void readCellContent(long handle, DwgReader reader, CellStyle cell) {
        TableReader.readCellBase(handle, reader, cell);
        cell.setFlags(reader.readInt());
        cell.setValueType(TableStyle.CellValueType.of(reader.readInt(), TableStyle.CellValueType.Label));
        cell.setFormatHandle(reader.readLong());
    }

    @Override
    protected void readFields(DwgReader reader, ReadContext context, TableStyle tableStyle) {
        // All cell reads in this body resolve their references against this object's own handle.
        long handle = tableStyle.getHandle().getValue();

        // R2007+ stores a cell collection; older files store three fixed legacy cell groups
        // instead.
        if (reader.isR2007Plus()) {
            tableStyle.setFlags((short)reader.readFlags());
            tableStyle.setParentHandle(reader.readLong());
            // skip two unused values
            reader.readInt();
            reader.readInt();
            reader.markHandled(handle);

            TableStyle.CellCollection cells = tableStyle.getCellCollection();
            // A missing cell collection means the style object was not set up for the new layout,
            // so reading cannot continue.
            if (cells == null) {
                throw new InternalError("Data/version mismatch!");
            }
            // default cell
            readCellContent(handle, reader, cells.getDefaultCell());

            // other cells
            int cellCount = reader.readInt();
            // Cells not known yet get created with an Unknown kind so their data is still consumed
            // and kept; an existing cell with the same id is overwritten.
            for (int i = 0; i < cellCount; i++) {
                int cellId = reader.readInt();
                CellStyle cell = cells.getCell(cellId);
                if (cell == null) {
                    cell = new CellStyle(TableDataKind.Unknown, cellId);
                    cells.addCell(cell);
                }
                readCellContent(handle, reader, cell);
            }
        } else {
            tableStyle.setParentHandle(reader.readLong());
            TableStyle.LegacyTableStyle legacyStyle = tableStyle.getLegacyStyle();
            legacyStyle.setFlowDirection(TableEntity.FlowDirection.of(reader.readShort(), TableEntity.FlowDirection.Downwards));
            legacyStyle.setFlags(reader.readShort());
            legacyStyle.setHorizontalMargin(reader.readDouble());
            legacyStyle.setVerticalMargin(reader.readDouble());
            legacyStyle.setHeaderRow(reader.readBit());
            legacyStyle.setTitleRow(reader.readBit());

            // Title, header, data order matches the stream and must not change.
            readTableStyleData(reader, legacyStyle.getTitleCells(), handle);
            readTableStyleData(reader, legacyStyle.getHeaderCells(), handle);
            readTableStyleData(reader, legacyStyle.getDataCells(), handle);
        }
    }

    @Override
    public String getDxfName() {
        return "TABLESTYLE";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }

    @Override
    public String getClassName() {
        return "AcDbTableStyle";
    }

}
