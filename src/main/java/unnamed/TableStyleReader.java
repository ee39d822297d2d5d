package unnamed;

import de.torrino.ac.database.MTextEntity;
import de.torrino.ac.database.TableEntity;
import de.torrino.ac.database.TableStyle;
import de.torrino.ac.database.TextStyleRecord;
import de.torrino.ac.database.ValueType;
import de.torrino.ac.database.UnitType;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reads a TABLESTYLE object, whose body layout differs between R2007+ files and older ones.
 */
class TableStyleReader extends DxfObjectReaderBase<TableStyle> {
    @Override
    protected TableStyle createObject(DwgReader reader) {
        return new TableStyle(reader.getDrawing());
    }

    /**
     * Reads one cell border: line weight short, visibility bit, then color, in that order.
     */
    private static void readCellBorder(DwgReader reader, TableStyle.CellBorder border) {
        border.setLineWeight(reader.readShort());
        border.setVisible(reader.readBit());
        border.setColor(reader.readFontStyle());
    }

    /**
     * Fills one group of legacy cell settings. The text style is resolved later by handle; the
     * callback either sets it or reports a wrong type if the found object is not a text style.
     */
    static void readTableStyleData(DwgReader reader, TableStyle.CellStyle cells, long handle) {
        reader.findObject(handle, textStyle -> {
            TextStyleRecord style = textStyle.getObject(TextStyleRecord.class);
            if (style == null) {
                reader.reportWrongType(textStyle, "STYLE");
            } else {
                cells.setTextStyle(style);
            }
        });
        // Everything below is read straight from the stream in a fixed order, so reordering these
        // calls misaligns every later field.
        cells.setTextHeight(reader.readDouble());
        cells.setAlignment(MTextEntity.Attachment.fromCode(reader.readShort(), MTextEntity.Attachment.TopLeft));
        cells.setContentColor(reader.readFontStyle());
        cells.setBackgroundColor(reader.readFontStyle());
        cells.setHasBackground(reader.readBit());

        // The six borders must be read in this exact order: top, inside horizontal, bottom, left,
        // inside vertical, right.
        readCellBorder(reader, cells.getTopBorder());
        readCellBorder(reader, cells.getInsideHorizontalBorder());
        readCellBorder(reader, cells.getBottomBorder());
        readCellBorder(reader, cells.getLeftBorder());
        readCellBorder(reader, cells.getInsideVerticalBorder());
        readCellBorder(reader, cells.getRightBorder());

        // These three values exist only in R2007+ streams; reading them for older files would
        // consume bytes of the next field.
        if (reader.isR2007Plus()) {
            cells.setDataType(ValueType.fromCodeOrDefault(reader.readInt(), ValueType.Unknown));
            cells.setUnitType(UnitType.fromIndexOrDefault(reader.readInt(), UnitType.None));
            cells.setDataFormat(reader.readString());
        }
    }

    /**
     * Reads the shared cell style first, then its id, its class (Label when the code is unknown)
     * and its name.
     */
    static void readCellContent(long handle, DwgReader reader, CellStyle cell) {
        TableReader.readCellStyle(handle, reader, cell);
        cell.setFlags(reader.readInt());
        cell.setValueType(TableStyle.CellType.fromValue(reader.readInt(), TableStyle.CellType.Label));
        cell.setFormat(reader.readString());
    }

    @Override
    protected void readFields(DwgReader reader, ReadContext context, TableStyle tableStyle) {
        // All cell reads in this body resolve their references against this object's own handle.
        long handle = tableStyle.getHandle().getValue();

        // R2010+ stores a cell collection; older files store three fixed legacy cell groups
        // instead.
        if (reader.usesLayoutFormat()) {
            tableStyle.setRoundTripFlag((short)reader.readFlags());
            // the name has no place in the style, so it is only stepped over
            reader.readString();
            // skip two unused values
            reader.readInt();
            reader.readInt();
            reader.markHandled(handle);

            TableStyle.CellStyles cells = tableStyle.getCellStyles();
            // Missing cell styles mean the style object was not set up for the new layout, so
            // reading cannot continue.
            if (cells == null) {
                throw new InternalError("Data/version mismatch!");
            }
            // default cell, applied onto the fixed table cell
            CellStyle defaultCell = new CellStyle(TableDataKind.Table, 4);
            readCellContent(handle, reader, defaultCell);
            cells.resolveCell(defaultCell);

            // other cells
            int cellCount = reader.readInt();
            // Each cell is read into a new style of Unknown kind, so its data is still consumed and
            // kept; resolving applies it onto a fixed cell or replaces one with the same id.
            for (int i = 0; i < cellCount; i++) {
                int cellId = reader.readInt();
                CellStyle cell = new CellStyle(TableDataKind.Unknown, cellId);
                readCellContent(handle, reader, cell);
                cells.resolveCell(cell);
            }
        } else {
            // the name has no place in the style, so it is only stepped over
            reader.readString();
            TableStyle.TableLayout legacyStyle = tableStyle.getLayout();
            legacyStyle.setDirection(TableEntity.FlowDirection.of(reader.readShort(), TableEntity.FlowDirection.Downwards));
            legacyStyle.setSpacingMode(reader.readShort());
            legacyStyle.setHorizontalSpacing(reader.readDouble());
            legacyStyle.setVerticalSpacing(reader.readDouble());
            legacyStyle.setTitleSuppressed(reader.readBit());
            legacyStyle.setHeaderSuppressed(reader.readBit());

            // Title, header, data order matches the stream and must not change.
            readTableStyleData(reader, legacyStyle.getTitleStyle(), handle);
            readTableStyleData(reader, legacyStyle.getHeaderStyle(), handle);
            readTableStyleData(reader, legacyStyle.getDataStyle(), handle);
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
