/*
 * Models a table entity that is parsed from DXF group codes and written back to them, with
 * per-cell content and style overrides nested inside it. While reading, the read methods see one
 * group at a time. A 171 group starts a new Cell, and later cell groups go to the last cell in the
 * list. Groups seen before any cell go to the table fields or to defaultCell. Row heights and
 * column widths are gathered by DoubleListReader helpers that the 91 and 92 groups register with
 * the parse context, and writeDxf emits the table groups in the order the reader needs before each
 * Cell writes itself and its CellProperties overrides. copyFrom, the copy constructors and the
 * visitReferences methods carry references across a DatabaseSession, while drawing is passed on to
 * the referenced block.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.BlockRef;

import de.torrino.ac.db.BlockTableRecord;

import de.torrino.util.BitFlag;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.MTextEntity.Attachment;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import unnamed.AttributeDefinition;
import unnamed.ByteArrayTag;
import unnamed.ElementAccess;
import unnamed.LongValue;
import unnamed.ParseContext;
import unnamed.MutableVector3D;
import unnamed.PreparationListener;
import unnamed.RecordListener;
import unnamed.RecordWritable;
import unnamed.Sink3D;
import unnamed.Lists;
import unnamed.Tag;
import unnamed.Transform;
import unnamed.TrackingWriter;
import unnamed.Vector3D;

/**
 * An ACAD_TABLE: a table for displaying data.
 */
@SuppressWarnings("ALL")
public class TableEntity extends BlockRef<TableEntity> {

    /**
     * Field initializers run before this body, so the UNIT_Z default on horizontalDirection is
     * replaced here by the X unit vector for every new table. defaultCell is created here and must
     * stay non-null: readDouble and readShort fall back to it before any cell exists, and copyFrom
     * calls copy() on the source's defaultCell without a null check.
     */
    TableEntity(Drawing drawing) {
        super(drawing);

        this.horizontalDirection = new MutableVector3D(1.0, 0.0, 0.0);
        this.defaultCell = new CellProperties();
    }

    /**
     * Returns a table holding only the constructor defaults, bound to the given drawing rather
     * than to this table's drawing.
     */
    @Override
    protected TableEntity createEmpty(Drawing drawing) {
        return new TableEntity(drawing);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        return version.isR13OrLater();
    }

    @Override
    public String getAppName(DocumentVersion version) {
        // The version argument is ignored, so every document version gets the same application
        // name.
        return "ObjectDBX Classes";
    }

    @Override
    protected void copyFrom(CopyTarget<?> source, DatabaseSession session) {
        // The parent state is copied first. The cast below throws ClassCastException if source is
        // any other CopyTarget subtype, so callers must pass a TableEntity.
        super.copyFrom(source, session);
        TableEntity copyTarget = (TableEntity) source;

        // Byte and double arrays are cloned, so later edits to one table's arrays do not show up
        // in the other; a null array stays null.
        this.binaryData = copyTarget.binaryData != null ? copyTarget.binaryData.clone() : null;
        this.versionNumber = copyTarget.versionNumber;
        // The style and the block record are mapped through the session with SharedCreate. Each
        // field is set from the returned value and is set again by the callback whenever the
        // session hands over the mapped object.
        this.tableStyle = cloneIfNotNull(
                copyTarget.tableStyle,
                session, DatabaseSession.CreateMode.SharedCreate,
                ts -> this.tableStyle = ts
        );
        this.blockRecord = cloneIfNotNull(
                copyTarget.blockRecord,
                session, DatabaseSession.CreateMode.SharedCreate,
                br -> this.blockRecord = br
        );
        this.horizontalDirection = copyTarget.horizontalDirection;
        this.tableVersion = copyTarget.tableVersion;
        this.rowCount = copyTarget.rowCount;
        this.columnCount = copyTarget.columnCount;
        this.horizontalCellMargin = copyTarget.horizontalCellMargin;
        this.verticalCellMargin = copyTarget.verticalCellMargin;
        this.titleRowFlag = copyTarget.titleRowFlag;
        this.headerRowFlag = copyTarget.headerRowFlag;
        this.rowHeights = copyTarget.rowHeights == null ? null : copyTarget.rowHeights.clone();
        this.columnWidths = copyTarget.columnWidths == null ? null : copyTarget.columnWidths.clone();
        this.flowDirection = copyTarget.flowDirection;
        this.horizontalSpacing = copyTarget.horizontalSpacing;
        this.verticalSpacing = copyTarget.verticalSpacing;
        this.repeatTopLabels = copyTarget.repeatTopLabels;
        this.repeatBottomLabels = copyTarget.repeatBottomLabels;
        this.defaultCell = copyTarget.defaultCell.copy();
        // When the source has no cells, this table's own cells field is left as it was. Otherwise
        // a new list is built with one Cell copy per source cell, in the same order, and each copy
        // remaps its references through the session.
        if (copyTarget.cells != null) {
            cells = new ArrayList<>(copyTarget.cells.size());
            for (Cell cell : copyTarget.cells) {
                cells.add(new Cell(cell, session));
            }
        }
        // Row-type overrides are copied through the TableOverrides copy constructor, which
        // rebuilds the title, header and data buckets; a source without overrides leaves null
        // here.
        this.overrides = copyTarget.overrides == null ? null : new TableOverrides(copyTarget.overrides, session);
    }

    @Override
    protected void collectHandles(CopyTarget.CopyVisitor visitor) {
        // The parent's references are visited first, then the table style and block record. After
        // those come every cell's text style, block, content references and override style, and
        // finally the row-type override text styles.
        super.collectHandles(visitor);

        visitor.visit(this.tableStyle);
        visitor.visit(this.blockRecord);
        if (this.cells != null) {
            this.cells.forEach(cell -> cell.visitReferences(visitor));
        }
        if (this.overrides != null) {
            this.overrides.visitReferences(visitor);
        }
    }

    /**
     * Binary data (group 310), written together with its length (group 160).
     */
    private byte[] binaryData;
    /**
     * The version number of the table (group 280).
     */
    private int versionNumber;
    /**
     * The table style (group 342).
     */
    private TableStyle tableStyle;
    /**
     * The block record of the table.
     */
    private BlockTableRecord blockRecord;
    /**
     * Horizontal direction (groups 11, 21, 31).
     */
    private Vector3D horizontalDirection = Vector3D.UNIT_Z;
    /**
     * The data version of the table (group 90).
     */
    private int tableVersion;
    /**
     * The number of rows in the table (group 91).
     */
    private int rowCount;
    /**
     * The number of columns in the table (group 92).
     */
    private int columnCount;
    /**
     * Group 93.
     */
    private int horizontalCellMargin;
    /**
     * Group 94.
     */
    private int verticalCellMargin;
    /**
     * Group 95.
     */
    private int titleRowFlag;
    /**
     * Group 96.
     */
    private int headerRowFlag;
    /**
     * Heights of the table rows (group 141).
     */
    private double[] rowHeights;
    /**
     * Widths of the table columns (group 142).
     */
    private double[] columnWidths;
    /**
     * The direction in which the table flows.
     */
    private FlowDirection flowDirection = FlowDirection.Downwards;
    private double horizontalSpacing;
    private double verticalSpacing;
    /**
     * Repeat the top labels (group 280).
     */
    private boolean repeatTopLabels;
    /**
     * Repeat the bottom labels (group 281).
     */
    private boolean repeatBottomLabels;

    /**
     * Receives the cell-level groups read before the first 171 group. Of 40, 41 and 140 only 140
     * is kept, as text height. The colour, lineweight, visibility, fill (283) and alignment (170)
     * shorts are all stored.
     */
    private CellProperties defaultCell;

    /**
     * Stays null until the first 171 group; each 171 appends a Cell, and getLastCell then routes
     * cell groups to it. While non-null the list must not be empty, since getLastCell indexes
     * size() - 1.
     */
    private List<Cell> cells = null;
    /**
     * Created on demand by getOverrides; null means the table carries no overrides, and copyFrom
     * keeps it null.
     */
    private TableOverrides overrides;
    /**
     * Created on the first getLayout call and kept afterwards; copyFrom neither copies nor clears
     * it.
     */
    private unnamed.TableLayout layout;

    /**
     * Keeps the array itself without copying. The 160 reader helper calls this with the collected
     * bytes, and writeDxf writes the array's length as group 160 followed by the data as group
     * 310.
     */
    public void setBinaryData(byte[] binaryData) {
        this.binaryData = binaryData;
    }

    public void setTableStyle(TableStyle tableStyle) {
        this.tableStyle = tableStyle;
    }

    /**
     * Never returns null: the first call creates an empty override set and stores it, so even a
     * read-only call makes later copies carry an override set.
     */
    public TableOverrides getOverrides() {
        if (this.overrides == null) {
            this.overrides = new TableOverrides();
        }
        return this.overrides;
    }

    /**
     * The layout is built once from this table and cached in the field; later calls return the
     * same instance.
     */
    public unnamed.TableLayout getLayout() {
        if (this.layout == null) {
            this.layout = new unnamed.TableLayout(this);
        }
        return this.layout;
    }

    public void setHorizontalDirection(Vector3D horizontalDirection) {
        this.horizontalDirection = horizontalDirection;
    }

    public void setTableVersion(int tableVersion) {
        this.tableVersion = tableVersion;
    }

    public void setRowCount(int count) {
        this.rowCount = count;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * The array is kept by reference; writeDxf writes one 141 group per element, whatever rowCount
     * holds.
     */
    public void setRowHeights(double[] rowHeights) {
        this.rowHeights = rowHeights;
    }

    /**
     * Kept by reference like the row heights; writeDxf writes one 142 group per element,
     * independent of columnCount.
     */
    public void setColumnWidths(double[] columnWidths) {
        this.columnWidths = columnWidths;
    }

    /**
     * The given list becomes the live cell list. A later 171 group appends to it, and getLastCell
     * reads its last element, which fails on an empty list.
     */
    public void setCells(List<Cell> cells) {
        this.cells = cells;
    }

    /**
     * Routes double groups by code. 11, 21 and 31 each update the horizontal direction, and 40, 41
     * and 140 are cell values only inside the AcDbTable subclass. 141 and 142 feed the row and
     * column helpers, and 144 and 145 need a cell. Codes not matched here, and 40/41/140 in other
     * subclasses, go to the parent reader.
     */
    @Override
    public boolean readDouble(short code, double value, ParseContext ctx) {
        switch (code) {
            case 11:
            case 21:
            case 31:
                // Both the group code and the current vector are passed, so the helper can tell
                // which coordinate the value belongs to; its result replaces the field.
                this.horizontalDirection = AxisScaling.withCoordinate(this.horizontalDirection, code, value);
                return true;
            case 40:
            case 41:
            case 140:
                if ("AcDbTable".equals(ctx.getCurrentSubclass())) {
                    if (this.cells != null) {
                        // After the first cell, the value goes to the last cell. The Cell reader
                        // keeps only 140 (as a text-height override), so 40 and 41 come back
                        // false. Example: 140 = 2.5 after a 171 sets that cell's override text
                        // height to 2.5, while before any 171 it sets defaultCell's text height.
                        return this.cells.get(this.cells.size() - 1).readDouble(code, value, ctx);
                    }
                    return this.defaultCell.readDouble(code, value, ctx);
                }
                break;
            case 141: {
                // The helper exists only after a 91 group registered it, so row heights must
                // follow the row count. A 141 seen earlier is logged and dropped but still
                // reported as handled.
                RowHeightsReader helper = (RowHeightsReader) ctx.getHelper(this, RowHeightsReader.HELPER_NAME);
                if (helper != null) {
                    helper.add(value);
                } else {
                    Debug.error("No RowHeightsReadHelper available!");
                }
                return true;
            }
            case 142: {
                // Works like the row heights: 142 values need a preceding 92 inside AcDbTable to
                // have registered the column helper.
                ColumnWidthsReader helper = (ColumnWidthsReader) ctx.getHelper(this, ColumnWidthsReader.HELPER_NAME);
                if (helper != null) {
                    helper.add(value);
                } else {
                    Debug.error("No ColumnWidthsReadHelper available!");
                }
                return true;
            }
            case 144:
            case 145:
                // Cell height and numeric value have no table-level meaning; without a cell they
                // are rejected and not passed to the parent.
                if (this.cells != null) {
                    return this.cells.get(this.cells.size() - 1).readDouble(code, value, ctx);
                }
                return false;
        }

        return super.readDouble(code, value, ctx);
    }

    /**
     * Returns null until the first 171 group creates the list, and the list's tail after that;
     * every cell-scoped branch of the read methods relies on it.
     */
    private Cell getLastCell() {
        if (this.cells != null) {
            return this.cells.get(this.cells.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Colour (63 to 69), 170, lineweight (275 to 279), fill (283) and visibility (285 to 289)
     * groups go to the current cell or, before any cell, to defaultCell. Example: 64 = 3 before
     * any 171 sets defaultCell's content colour to 3; after a 171 the Cell reader passes 64 on to
     * its override set with the same effect. 170 differs: a cell keeps it as data flags, while
     * defaultCell reads it as alignment.
     */
    @Override
    public boolean readShort(short code, short value, ParseContext ctx) {
        switch (code) {
            case 63:
            case 64:
            case 65:
            case 66:
            case 68:
            case 69:
            case 170:
            case 275:
            case 276:
            case 278:
            case 279:
            case 283:
            case 285:
            case 286:
            case 288:
            case 289: {
                Cell cell = getLastCell();
                if (cell != null) {
                    return cell.readShort(code, value, ctx);
                }
                return this.defaultCell.readShort(code, value, ctx);
            }
            // 171 always begins a new cell, even when the list already has one, and the new cell
            // then reads the same value as its type.
            case 171: {
                if (this.cells == null) {
                    this.cells = new ArrayList<>();
                }
                Cell cell = new Cell();
                this.cells.add(cell);
                cell.readShort(code, value, ctx);
                return true;
            }
            // Grid-side, auto-fit, merge, flag and count groups 172 to 179 are cell-only; with no
            // cell they return false without reaching the parent reader.
            case 172:
            case 173:
            case 174:
            case 175:
            case 176:
            case 177:
            case 178:
            case 179: {
                Cell cell = getLastCell();
                if (cell != null) {
                    return cell.readShort(code, value, ctx);
                }
                return false;
            }
            // 280 carries two meanings. In versions with cell values, the first 280 read while the
            // context has no VERSION entry becomes versionNumber and records that entry; later 280
            // groups set repeatTopLabels. Example: 280 = 2 then 280 = 1 gives versionNumber 2 and
            // repeatTopLabels true. Older versions read every 280 as the flag, which matches
            // writeDxf writing versionNumber only for cell-value versions.
            case 280:
                if (ctx.getVersion().isAtLeast(DocumentVersion.FIRST_WITH_CELL_VALUES)) {
                    if (ctx.getNamedValue("VERSION") == null) {
                        ctx.putNamed("VERSION", Boolean.TRUE);
                        this.versionNumber = value;
                    } else {
                        this.repeatTopLabels = value != 0;
                    }
                } else {
                    this.repeatTopLabels = value != 0;
                }
                return true;
            case 281:
                this.repeatBottomLabels = value != 0;
                return true;
        }
        return super.readShort(code, value, ctx);
    }

    /**
     * String groups 1, 3, 300 to 304 and 331 belong to the current cell and are rejected when none
     * exists.
     */
    @Override
    public boolean readString(short code, String value, ParseContext ctx) {
        switch (code) {
            case 1:
            case 3:
            case 300:
            case 301:
            case 302:
            case 303:
            case 304:
            case 331: {
                Cell cell = getLastCell();
                if (cell != null) {
                    return cell.readString(code, value, ctx);
                }
                return false;
            }
            // With a cell, 2 is cell text. Without one it falls through to the 7 branch, finds no
            // cell again, and being code 2 breaks out to the parent reader.
            case 2: {
                Cell cell = getLastCell();
                if (cell != null) {
                    return cell.readString(code, value, ctx);
                }
                // fall through
            }
            case 7: {
                Cell cell = getLastCell();
                if (cell != null) {
                    return cell.readString(code, value, ctx);
                } else {
                    // Only 7 reaches here without a cell. The name lookup is deferred through
                    // ctx.defer, and the group is reported as handled.
                    if (code == 7) {
                        ctx.defer(() -> {
                            // the style is only looked up, it is not kept
                            final TextStyleRecord style = getDrawing().getTextStyle(value);
                            if (style != null) {
                            }
                        });
                        return true;
                    }
                }
                break;
            }
            // Both 343 and 340 set the table's block record. A zero handle is ignored. An object
            // already known to the context is resolved at once; otherwise whenLoaded sets the
            // field when that handle loads.
            case 343:
            case 340: {
                Long handle = Handle.parseHandle(value);
                if (handle != 0L) {
                    Handle dbRecord = ctx.getObject(handle);
                    if (dbRecord != null) {
                        this.blockRecord = dbRecord.getObject(BlockTableRecord.class);
                    } else {
                        ctx.whenLoaded(handle, h -> this.blockRecord = h.getObject(BlockTableRecord.class));
                    }
                }
                return true;
            }
            // For a nonzero handle the table style is set through a whenLoaded callback. This
            // branch does not return, so the group then also goes on to the parent reader.
            case 342: {
                Long handle = Handle.parseHandle(value);
                if (handle != 0L) {
                    ctx.whenLoaded(handle, h -> this.tableStyle = h.getObject(TableStyle.class));
                }
            }
        }

        return super.readString(code, value, ctx);
    }

    /**
     * Integer groups: 90 is the table data version, and 91 to 96 belong to the current cell if one
     * exists, else to the table.
     */
    @Override
    public boolean readInt(short code, int value, ParseContext ctx) {
        switch (code) {
            case 90:
                this.tableVersion = value;
                return true;
            // Inside a cell, 91 reaches the override set, which accepts it without storing it,
            // because Cell.writeTo uses 91 for its derived override flags in cell-value versions.
            // Before any cell, 91 = 3 sets rowCount to 3 and registers a RowHeightsReader under
            // "ROWS" that gathers the following 141 values.
            case 91: {
                Cell cell = getLastCell();
                if (cell != null) {
                    return cell.readInt(code, value, ctx);
                }
                this.rowCount = value;
                ctx.putHelper(this, RowHeightsReader.HELPER_NAME, new RowHeightsReader(this, value));
                return true;
            }
            case 92:
                // 92 is the column count only inside AcDbTable. Inside a cell the Cell reader
                // keeps it as the attribute count, and in other subclasses it goes to the parent.
                // Before any cell it registers a ColumnWidthsReader under "COLUMNS" for the
                // following 142 groups.
                if ("AcDbTable".equals(ctx.getCurrentSubclass())) {
                    Cell cell = getLastCell();
                    if (cell != null) {
                        return cell.readInt(code, value, ctx);
                    }
                    this.columnCount = value;
                    ctx.putHelper(this, ColumnWidthsReader.HELPER_NAME, new ColumnWidthsReader(this, value));
                    return true;
                }
                break;
            // Margins and row flags 93 to 96 go to the cell when one exists, where they end up in
            // the override set's readInt, which accepts only 91. Before a cell they are stored on
            // the table, and the method reports false to its caller.
            case 93: {
                Cell cell = getLastCell();
                if (cell != null) {
                    return cell.readInt(code, value, ctx);
                }
                this.horizontalCellMargin = value;
                return false;
            }
            case 94: {
                Cell cell = getLastCell();
                if (cell != null) {
                    return cell.readInt(code, value, ctx);
                }
                this.verticalCellMargin = value;
                return false;
            }
            case 95: {
                Cell cell = getLastCell();
                if (cell != null) {
                    return cell.readInt(code, value, ctx);
                }
                this.titleRowFlag = value;
                return false;
            }
            case 96: {
                Cell cell = getLastCell();
                if (cell != null) {
                    return cell.readInt(code, value, ctx);
                }
                this.headerRowFlag = value;
                return false;
            }
        }
        return super.readInt(code, value, ctx);
    }

    /**
     * Only 160 is handled, and only when it fits in an int; other codes return false without
     * consulting the parent. The 160 value announces the byte length: a FixedBinaryReader of that
     * size is registered under "BINARY_310" for the 310 groups, and its onComplete stores the
     * collected bytes through setBinaryData. Example: 160 = 48 sets up a reader sized 48.
     */
    @Override
    public boolean readLong(short code, long value, ParseContext ctx) {
        switch (code) {
            case 160: {
                if (value > Integer.MAX_VALUE) {
                    return false;
                }
                ctx.putHelper(this, "BINARY_310", new de.torrino.ac.db.FixedBinaryReader<TableEntity>(this, (int) value) {
                    @Override
                    protected void onComplete(TableEntity e, byte[] data) {
                        e.setBinaryData(data);
                    }
                });
                return true;
            }
        }
        return false;
    }

    // =================================================================================================================

    @Override
    public String getDxfName() {
        return "ACAD_TABLE";
    }

    /**
     * Nothing is drawn when the table has no block. Otherwise the block draws itself with the
     * caller's transform composed with this table's own transform.
     */
    @Override
    public void drawWith(Sink3D mesh, Transform transform, CompletionMode drawContext, boolean resetVertexIndex) {
        final BlockBegin block = getBlock();
        if (block != null) {
            final Transform table_to_world = getTransform();
            block.drawWith(mesh, transform.compose(table_to_world), drawContext, resetVertexIndex);
        }
    }

    @Override
    public String getClassName() {
        return "AcDbTable";
    }

    /**
     * Cells are prepared before the parent collects its children; Cell.prepare has an empty body.
     */
    @Override
    public void collectChildren(PreparationListener listener) {
        if (this.cells != null) {
            for (Cell cell : this.cells) {
                cell.prepare(listener);
            }
        }
        super.collectChildren(listener);
    }

    /**
     * Below the first table-capable version, pre-R13 output is refused with an error and nothing
     * is written, while R13 and later versions only log a warning and continue. The groups then
     * follow the order the reader depends on: 91 before the 141 row heights and 92 before the 142
     * column widths, so the helpers exist when the values arrive. Cells come last, each starting
     * with 171.
     */
    @Override
    public void writeDxf(TrackingWriter writer) {
        if (!getDxfVersion().isAtLeast(DocumentVersion.FIRST_WITH_TABLES)) {
            if (!getDxfVersion().isR13OrLater()) {
                Debug.error("Cannot write ACAD_TABLE for per-R13 version!");
                return;
            } else {
                Debug.warn("Writing ACAD_TABLE for version %0 ...", getDxfVersion());
            }
        }

        // The 160 length comes before the 310 data, so a reader such as readLong can size its
        // buffer before the bytes arrive.
        if (this.binaryData != null) {
            final LongValue lengthTag = new LongValue((short) 160, this.binaryData.length);
            final ByteArrayTag dataTag = new ByteArrayTag((short) 310, this.binaryData);
            writeEntity(writer, "AcDbBlockReference", Lists.asList(new Tag[]{lengthTag, dataTag}));
        } else {
            writeEntity(writer, "AcDbBlockReference");
        }
        final BlockBegin block = getBlock();
        if (block != null) {
            writer.writeString(2, block.getName());
        }
        writer.writePoint(10, getInsertPoint());
        writeOptionalString(writer, "AcDbTable");

        // versionNumber is written only where the reader treats the first 280 as a version;
        // repeatTopLabels shares code 280 and is written after it.
        if (getDxfVersion().isAtLeast(DocumentVersion.FIRST_WITH_CELL_VALUES)) {
            writer.writeInt(280, this.versionNumber);
        }

        writer.writeReference(342, this.tableStyle, true);
        writer.writeReference(343, this.blockRecord, false);

        writer.writePoint(11, this.horizontalDirection);

        writer.writeInt32(90, this.tableVersion);
        writer.writeInt32(91, this.rowCount);
        writer.writeInt32(92, this.columnCount);
        writer.writeInt32(93, this.horizontalCellMargin);
        writer.writeInt32(94, this.verticalCellMargin);
        writer.writeInt32(95, this.titleRowFlag);
        writer.writeInt32(96, this.headerRowFlag);

        writer.writeBooleanIfChanged(280, this.repeatTopLabels, false);
        writer.writeBooleanIfChanged(281, this.repeatBottomLabels, false);

        // One 141 group is written per stored height, with no check against rowCount; a null array
        // writes none.
        if (this.rowHeights != null) {
            for (double rowHeight: this.rowHeights) {
                writer.writeDouble(141, rowHeight);
            }
        }

        if (this.columnWidths != null) {
            for (double columnWidth: this.columnWidths) {
                writer.writeDouble(142, columnWidth);
            }
        }

        // Cells are written in list order, and each Cell.writeTo begins with its 171 type group,
        // which the reader uses to start a new cell.
        if (this.cells != null) {
            for (Cell cell: this.cells) {
                cell.writeTo(writer);
            }
        }

        writeUpwardDir(writer);
        writeData(writer);
    }

    @Override
    public <S> void accept(EntityContextVisitor<S> visitor, S argument) {
        visitor.visit(this, argument);
    }

    @Override
    public void accept(EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType() {
        return EntityContextVisitor.ACAD_TABLE;
    }

    // =================================================================================================================

    @Override
    public void collectProperties(Consumer<Property> propertyList) {
        // Contributes no table-specific properties; the list holds only what the parent adds.
        super.collectProperties(propertyList);
    }

    // =================================================================================================================

    @Override
    public String getObjectName() {
        return "ACAD_TABLE";
    }

    @Override
    public Category getCategory() {
        return Category.Substantial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        // The display flags add Text to the parent's dependency set.
        return getDependencies().with(EntityType.Text);
    }

    // =================================================================================================================
    // Locals
    // =================================================================================================================

    public static class Cell implements RecordListener, RecordWritable {

        /**
         * Group 170 for a cell. The table reader sends 170 to the current cell, which keeps it
         * here; before any cell the same group reaches defaultCell and is read as an alignment
         * instead.
         */
        private short dataFlags;
        /**
         * Chooses the content branch in writeTo. Text writes the text groups, and every other
         * type, Unknown included, writes block content. Its ordinal is the value written as group
         * 171.
         */
        private CellType cellType = CellType.Unknown;
        private Iterables<GridSide> gridSides = GridSide.all;
        private boolean autoFit;
        private boolean mergedFlag;
        /**
         * Bit flags and merge flags start at 1 and are written as groups 175 and 176 even when no
         * group set them.
         */
        private short bitFlags = 1;
        private short mergeFlags = 1;
        // 90
        private int dataType;
        private Iterables<GridSide> contentGridSides = GridSide.all;
        // 145
        private double numericValue;
        /**
         * Kept as the Handle passed to the 344 callback, not as a resolved record.
         */
        private Handle textStyle;
        /**
         * Built by appending each 1, 2 and 3 group in arrival order, so it relies on the
         * constructor starting it empty.
         */
        private String text;
        private BlockTableRecord block;
        // 144
        private double height;
        // 331
        private List<AttributeDefinition> contents;
        // 92
        private int attributeCount;

        /**
         * Created by ensureOverrides on first need. While null, writeTo writes CellOverride.all as
         * the override flags and writes no override groups.
         */
        private CellProperties overrides = null;

        // 302, 303
        private String formatValue = "";

        /**
         * Text starts empty, so concatenating 1/2/3 groups yields only file content, and height
         * defaults to 1.0 for block cells without a 144 group.
         */
        public Cell() {
            this.text = "";
            this.height = 1.0;
        }

        /**
         * Copy constructor
         *
         * @param source  the original entity
         * @param session session used to copy references
         */
        public Cell(Cell source, DatabaseSession session) {
            this.dataFlags = source.dataFlags;
            this.cellType = source.cellType;
            this.gridSides = source.gridSides;
            this.autoFit = source.autoFit;
            this.mergedFlag = source.mergedFlag;
            this.bitFlags = source.bitFlags;
            this.mergeFlags = source.mergeFlags;
            this.contentGridSides = source.contentGridSides;
            this.numericValue = source.numericValue;
            // The text style is assigned in the session's callback to whatever the session maps it
            // to; a null source style leaves null.
            if (source.textStyle != null) {
                session.copyReference(source.textStyle, DatabaseSession.CreateMode.SharedCreate, (h, c) -> this.textStyle = c);
            }
            this.text = source.text;
            if (source.block != null) {
                // The block is copied by its handle, and the callback takes the BlockTableRecord
                // out of the mapped object.
                session.copyReference(source.block.getHandle(), DatabaseSession.CreateMode.SharedCreate, (h, c) -> this.block = c.getObject(BlockTableRecord.class));
            }
            this.height = source.height;
            // Each attribute definition is copied through its own copy(session), keeping list
            // order; the copy uses an ArrayList, while parsing builds a LinkedList.
            if (source.contents != null) {
                this.contents = new ArrayList<>(source.contents.size());
                for (AttributeDefinition content: source.contents) {
                    this.contents.add(content.copy(session));
                }
            }
            this.overrides = source.overrides != null ? source.overrides.copy() : null;
            this.attributeCount = source.attributeCount;
            this.formatValue = source.formatValue;
            this.dataType = source.dataType;
        }

        /**
         * The text style is a Handle and goes through add; the block, each content reference and
         * the override style go through visit. Null contents and null overrides are skipped, while
         * block is passed even when null.
         */
        void visitReferences(CopyTarget.CopyVisitor visitor) {
            visitor.add(this.textStyle);
            visitor.visit(this.block);
            if (this.contents != null) {
                this.contents.forEach(acv -> visitor.visit(acv.getReference()));
            }
            if (this.overrides != null) {
                this.overrides.visitReferences(visitor);
            }
        }

        /**
         * <b>171</b> - Cell type.
         */
        public CellType getCellType() {
            return cellType;
        }

        /**
         * Sets the cell type.
         *
         * @see #getCellType()
         */
        public void setCellType(CellType cellType) {
            this.cellType = cellType;
        }

        /**
         * <b>172</b> - Grid sides.
         */
        public void setGridSides(Iterables<GridSide> gridSides) {
            this.gridSides = gridSides;
        }

        /**
         * <b>173</b> - Cell auto-fit.
         */
        public void setAutoFit(boolean autoFit) {
            this.autoFit = autoFit;
        }

        /**
         * <b>174</b> - Merged cell flag.
         */
        public void setMerged(boolean merged) {
            this.mergedFlag = merged;
        }

        /**
         * <b>175</b> - Cell bit flags.
         */
        public void setBitFlags(short bitFlags) {
            this.bitFlags = bitFlags;
        }

        /**
         * <b>176</b> - Merge flags.
         */
        public void setMergeFlags(short mergeFlags) {
            this.mergeFlags = mergeFlags;
        }

        /**
         * <b>178</b> - Content grid sides.
         */
        public void setContentGridSides(Iterables<GridSide> contentGridSides) {
            this.contentGridSides = contentGridSides;
        }

        /**
         * <b>145</b> - Cell numeric value.
         */
        public void setNumericValue(double numericValue) {
            this.numericValue = numericValue;
        }

        /**
         * <b>344</b> - Cell text style.
         */
        public void setTextStyle(Handle textStyle) {
            this.textStyle = textStyle;
        }

        /**
         * <b>1, 2 or 3</b> - Cell text content
         */
        public void setText(String text) {
            this.text = text;
        }

        /**
         * <b>340</b> - Cell block content.
         */
        public void setBlock(BlockTableRecord block) {
            this.block = block;
        }

        /**
         * <b>144</b> - Cell height
         */
        public void setHeight(double height) {
            this.height = height;
        }

        /**
         * <b>331</b> - Cell contents: attribute definitions (ATTDEF).
         */
        public void setContents(List<AttributeDefinition> contents) {
            this.contents = contents;
        }

        /**
         * <b>92</b> - Cell attribute count
         */
        public void setAttributeCount(int attributeCount) {
            this.attributeCount = attributeCount;
        }

        /**
         * <b>90, 1 and 302</b> - Cell value: its type, its text and its formatted text.
         */
        public void setValue(DataValue value) {
            // dataType takes the value type's code. text is replaced only when the payload is a
            // String, so a non-string value keeps the previous text, and formatValue always takes
            // the label.
            this.dataType = value.getType().getCode();
            if (value.getValue() instanceof String) {
                this.text = (String) value.getValue();
            }
            this.formatValue = value.getLabel();
        }

        /**
         * May return null; ensureOverrides is the variant that creates the set.
         */
        public CellProperties getOverrideSet() {
            return overrides;
        }

        /**
         * Lazily creates the override set. Every read method that falls through to overrides calls
         * this first, so reading an unknown code still leaves an empty set behind.
         */
        public CellProperties ensureOverrides() {
            if (this.overrides == null) {
                this.overrides = new CellProperties();
            }
            return this.overrides;
        }

        /**
         * 140 is a text-height override and so lives in the override set, 144 and 145 are plain
         * cell values, and 40 and 41 return false.
         */
        @Override
        public boolean readDouble(short code, double value, ParseContext ctx) {
            switch (code) {
                case 140:
                    return ensureOverrides().readDouble(code, value, ctx);
                case 144:
                    this.height = value;
                    return true;
                case 145:
                    this.numericValue = value;
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Apart from the cell-only codes below, every short (colours, lineweights, visibilities,
         * fill, 179) goes to the override set, which is created first even when it then rejects
         * the code.
         */
        @Override
        public boolean readShort(short code, short value, ParseContext ctx) {
            switch (code) {
                case 170:
                    this.dataFlags = value;
                    return true;
                case 171:
                    // The value is looked up as an index into the CellType constants, with Unknown
                    // as the fallback.
                    this.cellType = ElementAccess.getOrDefault(CellType.values(), value, CellType.Unknown);
                    return true;
                case 172:
                    // 0 maps to GridSide.all; any other value is read as a bit mask over the four
                    // sides.
                    this.gridSides = value == 0 ? GridSide.all : GridSide.of(value);
                    return true;
                case 173:
                    this.autoFit = value != 0;
                    return true;
                case 174:
                    this.mergedFlag = value != 0;
                    return true;
                case 175:
                    this.bitFlags = value;
                    return true;
                case 176:
                    this.mergeFlags = value;
                    return true;
                case 177:
                    // 177 is only traced. The override flags are derived from the properties again
                    // when writing.
                    Debug.trace("Cell Overrides: %0", value);
                    return true;
                case 178:
                    this.contentGridSides = value == 0 ? GridSide.all : GridSide.of(value);
                    return true;
                default:
                    return ensureOverrides().readShort(code, value, ctx);
            }
        }

        /**
         * 90 and 92 are cell values. Everything else goes to the override set, whose readInt
         * accepts only 91 and discards it.
         */
        @Override
        public boolean readInt(short code, int value, ParseContext ctx) {
            switch (code) {
                case 90:
                    this.dataType = value;
                    return true;
                case 92:
                    this.attributeCount = value;
                    return true;
                default:
                    return ensureOverrides().readInt(code, value, ctx);
            }
        }

        @Override
        public boolean readLong(short code, long value, ParseContext ctx) {
            return false;
        }

        /**
         * Text groups 1, 2 and 3 are appended: "Total " then "price" gives "Total price". 300 goes
         * to the latest attribute definition if there is one. 301 and 304 are marker strings like
         * the ones writeTo emits and are dropped.
         */
        @Override
        public boolean readString(short code, String value, ParseContext ctx) {
            switch (code) {
                case 1:
                case 2:
                case 3:
                    this.text = this.text + value;
                    return true;
                case 7:
                    return ensureOverrides().readString(code, value, ctx);
                case 300:
                    if (this.contents != null) {
                        final AttributeDefinition attdef = this.contents.get(this.contents.size() - 1);
                        return attdef.readString(code, value, ctx);
                    }
                    return true;
                case 301:
                case 304:
                    return true;
                case 302:
                case 303:
                    this.formatValue = this.formatValue + value;
                    return true;
                // Each 331 starts a new attribute definition, so the 300 groups after it reach
                // that definition. Unmatched string codes fall out to return false.
                case 331: {
                    if (this.contents == null) {
                        this.contents = new LinkedList<>();
                    }
                    final AttributeDefinition attdef = new AttributeDefinition();
                    this.contents.add(attdef);
                    return attdef.readString(code, value, ctx);
                }
                // Uses the same handle rules as the table's 340/343: a zero handle is ignored, an
                // object already known is resolved now, and any other goes through whenLoaded.
                case 340: {
                    Long handle = Handle.parseHandle(value);
                    if (handle != 0L) {
                        Handle dbRecord = ctx.getObject(handle);
                        if (dbRecord != null) {
                            this.block = dbRecord.getObject(BlockTableRecord.class);
                        } else {
                            ctx.whenLoaded(handle, h -> this.block = h.getObject(BlockTableRecord.class));
                        }
                    }
                    return true;
                }
                // Only a nonzero handle is kept, and it is assigned through the whenLoaded
                // callback.
                case 344: {
                    Long handle = Handle.parseHandle(value);
                    if (handle != 0L) {
                        ctx.whenLoaded(handle, h -> this.textStyle = h);
                    }
                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean readBytes(short code, byte[] value, ParseContext ctx) {
            return false;
        }

        /**
         * Contents are cleared when empty or when holding just one definition without a reference;
         * any remaining definitions then read their objects via readObject. The override set is
         * validated too, and the cell itself always reports valid.
         */
        @Override
        public boolean validate(ParseContext ctx) {
            if (this.contents != null) {
                if (this.contents.isEmpty() || (this.contents.size() == 1 && this.contents.get(0).getReference() == null)) {
                    // a single entry without reference is dropped
                    this.contents = null;
                }
                if (this.contents != null) {
                    for (AttributeDefinition def: this.contents) {
                        def.readObject(ctx);
                    }
                }
            }
            if (this.overrides != null) {
                this.overrides.validate(ctx);
            }
            return true;
        }

        @Override
        public void prepare(PreparationListener listener) {
        }

        /**
         * Group order is 171 type, 172 sides, 173, 174, 175 and 176, then the override flags (91
         * in cell-value versions, 177 otherwise). 178 and the override groups follow, then in
         * cell-value versions 92 and the "CELL_VALUE" marker. Last come 90, the content, and the
         * 302/303 format text closed by "ACVALUE_END".
         */
        @Override
        public void writeTo(TrackingWriter writer) {
            // This one version check picks the flag group code and decides whether the attribute
            // count, the markers and the format text are written.
            final boolean withCellValue = writer.getVersion().isAtLeast(DocumentVersion.FIRST_WITH_CELL_VALUES);

            writer.writeInt(171, this.cellType.ordinal());
            writer.writeFlags(172, this.gridSides);
            writer.writeBoolean(173, this.autoFit);
            writer.writeBoolean(174, this.mergedFlag);
            writer.writeShort(175, this.bitFlags);
            writer.writeShort(176, this.mergeFlags);
            CellProperties overrideSet = getOverrideSet();
            writer.writeFlags(withCellValue ? 91 : 177,
                    overrideSet == null ? CellOverride.all : overrideSet.getOverrideSet()
            );
            writer.writeFlags(178, this.contentGridSides);

            if (overrideSet != null) {
                overrideSet.writeTo(writer);
            }
            if (withCellValue) {
                writer.writeInt32(92, this.attributeCount);
                writer.writeString(301, "CELL_VALUE");
            }
            writer.writeInt32(90, this.dataType);
            // Text cells write their text over 1 and 3, which the reader concatenates, plus an
            // empty 300. Any other type writes the block reference, the height, and either 179
            // with one 331/300 pair per content or a lone empty 300.
            if (this.cellType == CellType.Text) {
                writeLongString(writer, 1, 3, this.text);
                writer.writeString(300, "");
            } else {
                writer.writeReference(340, this.block, false);
                writer.writeDouble(144, this.height);
                if (this.contents == null || this.contents.isEmpty()) {
                    writer.writeString(300, "");
                } else {
                    writer.writeInt(179, this.contents.size());
                    for (AttributeDefinition content: this.contents) {
                        writer.writeReference(331, content.getReference(), false);
                        writer.writeStringIfChanged(300, content.getLabel(), null);
                    }
                }
            }
            if (withCellValue) {
                writeLongString(writer, 302, 303, this.formatValue);
                writer.writeString(304, "ACVALUE_END");
            }
        }
    }

    /**
     * The ordinal is the DXF value: writeTo writes ordinal() and the reader indexes values(), so
     * reordering or inserting constants changes how files are read and written.
     */
    public enum CellType {
        Unknown,
        Text,
        Block;

        /**
         * Out-of-range values fall back: -1 or 5 give Unknown, while 2 gives Block.
         */
        public static CellType of(final int value) {
            final CellType[] values = values();
            return value < 0 || value >= values.length ? Unknown : values[value];
        }
    }

    public enum FlowDirection {
        Downwards, Upwards;

        /**
         * values() builds a new array on each call, so it is cached once for of.
         */
        private static final FlowDirection[] allValues = values();

        public static FlowDirection of(final int value, final FlowDirection defaultValue) {
            return ElementAccess.getOrDefault(allValues, value, defaultValue);
        }
    }

    /**
     * Each constant wraps a BitFlag for the bit index given to its constructor and delegates
     * isSetIn, setIn and clearIn to it, so its place in a mask comes from that argument, not from
     * the ordinal.
     */
    public enum TableOverrideFlag implements BitFlag {
        OverrideTitleSuppressed(0) {},
        OverrideHeaderSuppressed(1) {},
        OverrideFlowDirection(2) {},
        OverrideHorizontalCellMargin(3) {},
        OverrideVerticalCellMargin(4) {},
        OverrideTitleRowColor(5) {},
        OverrideHeaderRowColor(6) {},
        OverrideDataRowColor(7) {},
        OverrideTitleRowNoFill(8) {},
        OverrideHeaderRowNoFill(9) {},
        OverrideDataRowNoFill(10) {},
        OverrideTitleRowFillColor(11) {},
        OverrideHeaderRowFillColor(12) {},
        OverrideDataRowFillColor(13) {},
        OverrideTitleRowAlignment(14) {},
        OverrideHeaderRowAlignment(15) {},
        OverrideDataRowAlignment(16) {},
        OverrideTitleRowTextStyle(17) {},
        OverrideHeaderRowTextStyle(18) {},
        OverrideDataRowTextStyle(19) {},
        OverrideTitleRowHeight(20) {},
        OverrideHeaderRowHeight(21) {},
        OverrideDataRowHeight(22) {};

        private final BitFlag flag;

        TableOverrideFlag(final int bit) {
            this.flag = BitFlags.forBit(bit);
        }

        @Override
        public boolean isSetIn(final BitMask mask) {
            return flag.isSetIn(mask);
        }

        @Override
        public BitMask setIn(final BitMask mask) {
            return flag.setIn(mask);
        }

        @Override
        public BitMask clearIn(final BitMask mask) {
            return flag.clearIn(mask);
        }

        public static final Iterables<TableOverrideFlag> all = Iterables.EMPTY_FLAGS.forType(TableOverrideFlag.class);
        public static final Iterables<TableOverrideFlag> allFlags = Iterables.fromMask(0x1fffff, TableOverrideFlag.class);

        /**
         * Returns an iterable of all flags in the set variable {@code value}.
         */
        public static Iterables<TableOverrideFlag> of(final int value) {
            // Turns an integer mask into the matching flag set through Iterables.fromMask.
            return Iterables.fromMask(value, TableOverrideFlag.class);
        }

        private static final TableOverrideFlag[] allValues = values();
    }

    /**
     * Each constant names one CellProperties value and reports it overridden when that value is
     * non-null, so the flags Cell.writeTo writes are derived from which fields are set rather than
     * stored. Bits 0 to 17 run through alignment, fill, background colour, content colour, text
     * style and height, then colour, lineweight and visibility for Top, Right, Bottom and Left.
     */
    public enum CellOverride implements BitFlag {
        OverrideCellAlignment(0) {
            @Override
            public boolean isOverriddenIn(CellProperties properties) {
                return properties.getAlignment() != null;
            }
        },
        OverrideBackgroundFill(1) {
            @Override
            public boolean isOverriddenIn(CellProperties properties) {
                return properties.getFillEnabled() != null;
            }
        },
        OverrideBackgroundColor(2) {
            @Override
            public boolean isOverriddenIn(CellProperties properties) {
                return properties.getBackgroundColor() != null;
            }
        },
        OverrideContentColor(3) {
            @Override
            public boolean isOverriddenIn(CellProperties properties) {
                return properties.getContentColor() != null;
            }
        },
        OverrideTextStyle(4) {
            @Override
            public boolean isOverriddenIn(CellProperties properties) {
                return properties.getTextStyle() != null;
            }
        },
        OverrideTextHeight(5) {
            @Override
            public boolean isOverriddenIn(CellProperties properties) {
                return properties.getTextHeight() != null;
            }
        },
        OverrideTopGridColor(6) {
            @Override
            public boolean isOverriddenIn(CellProperties properties) {
                return properties.getGridColor(GridSide.Top) != null;
            }
        },
        OverrideRightGridColor(7) {
            @Override
            public boolean isOverriddenIn(CellProperties properties) {
                return properties.getGridColor(GridSide.Right) != null;
            }
        },
        OverrideBottomGridColor(8) {
            @Override
            public boolean isOverriddenIn(CellProperties properties) {
                return properties.getGridColor(GridSide.Bottom) != null;
            }
        },
        OverrideLeftGridColor(9) {
            @Override
            public boolean isOverriddenIn(CellProperties properties) {
                return properties.getGridColor(GridSide.Left) != null;
            }
        },
        OverrideTopGridLineWeight(10) {
            @Override
            public boolean isOverriddenIn(CellProperties properties) {
                return properties.getGridLineWeight(GridSide.Top) != null;
            }
        },
        OverrideRightGridLineWeight(11) {
            @Override
            public boolean isOverriddenIn(CellProperties properties) {
                return properties.getGridLineWeight(GridSide.Right) != null;
            }
        },
        OverrideBottomGridLineWeight(12) {
            @Override
            public boolean isOverriddenIn(CellProperties properties) {
                return properties.getGridLineWeight(GridSide.Bottom) != null;
            }
        },
        OverrideLeftGridLineWeight(13) {
            @Override
            public boolean isOverriddenIn(CellProperties properties) {
                return properties.getGridLineWeight(GridSide.Left) != null;
            }
        },
        OverrideTopGridVisibility(14) {
            @Override
            public boolean isOverriddenIn(CellProperties properties) {
                return properties.getGridVisibility(GridSide.Top) != null;
            }
        },
        OverrideRightGridVisibility(15) {
            @Override
            public boolean isOverriddenIn(CellProperties properties) {
                return properties.getGridVisibility(GridSide.Right) != null;
            }
        },
        OverrideBottomGridVisibility(16) {
            @Override
            public boolean isOverriddenIn(CellProperties properties) {
                return properties.getGridVisibility(GridSide.Bottom) != null;
            }
        },
        OverrideLeftGridVisibility(17) {
            @Override
            public boolean isOverriddenIn(CellProperties properties) {
                return properties.getGridVisibility(GridSide.Left) != null;
            }
        };

        public static final Iterables<CellOverride> all = Iterables.EMPTY_FLAGS.forType(CellOverride.class);
        /**
         * 0x3ffff sets the low 18 bits, one for each of the 18 constants.
         */
        public static final Iterables<CellOverride> allFlags = Iterables.fromMask(0x3ffff, CellOverride.class);
        private static final CellOverride[] allValues = values();

        private final BitFlag flag;

        CellOverride(final int bit) {
            this.flag = BitFlags.forBit(bit);
        }

        @Override
        public boolean isSetIn(final BitMask mask) {
            return flag.isSetIn(mask);
        }

        @Override
        public BitMask setIn(final BitMask mask) {
            return flag.setIn(mask);
        }

        @Override
        public BitMask clearIn(final BitMask mask) {
            return flag.clearIn(mask);
        }

        /**
         * Tells whether the given properties carry this override.
         */
        public abstract boolean isOverriddenIn(CellProperties properties);

        /**
         * Returns the overrides set in the given properties.
         */
        public static Iterables<CellOverride> of(CellProperties properties) {
            // Starts from all and adds each constant whose check passes. Example: properties with
            // only a text height and a Top grid colour give OverrideTextHeight and
            // OverrideTopGridColor.
            Iterables<CellOverride> result = all;
            for (CellOverride override : allValues) {
                if (override.isOverriddenIn(properties)) {
                    result = result.with(override);
                }
            }
            return result;
        }

        /**
         * Returns an iterable of all flags in the set variable {@code value}.
         */
        public static Iterables<CellOverride> ofMask(final int value) {
            // Reads the set straight from an integer mask, unlike of(properties), which derives it
            // from field values.
            return Iterables.fromMask(value, CellOverride.class);
        }
    }

    /**
     * Row type of a table.
     */
    public enum RowType {
        /**
         * Selects the title, header or data bucket in TableOverrides.
         */
        Title, Header, Data;
    }

    /**
     * Each side carries its bit index and the DXF codes for its grid colour, lineweight and
     * visibility; Top, for example, uses 69, 279 and 289. CellProperties.writeTo reads these
     * codes, while its readShort lists the same numbers directly, so both must change together.
     */
    public enum GridSide implements BitFlag {
        // DXF codes
        Top(0, 69, 279, 289),
        Right(1, 65, 275, 285),
        Bottom(2, 66, 276, 286),
        Left(3, 68, 278, 288);

        private final BitFlag flag;
        private final short colorCode;
        private final short weightCode;
        private final short visibilityCode;

        GridSide(int bit, int colorCode, int weightCode, int visibilityCode) {
            this.flag = BitFlags.forBit(bit);
            this.colorCode = (short) colorCode;
            this.weightCode = (short) weightCode;
            this.visibilityCode = (short) visibilityCode;
        }

        public short getColorCode() {
            return colorCode;
        }

        public short getWeightCode() {
            return weightCode;
        }

        public short getVisibilityCode() {
            return visibilityCode;
        }

        @Override
        public boolean isSetIn(final BitMask mask) {
            return flag.isSetIn(mask);
        }

        @Override
        public BitMask setIn(final BitMask mask) {
            return flag.setIn(mask);
        }

        @Override
        public BitMask clearIn(final BitMask mask) {
            return flag.clearIn(mask);
        }

        public static final Iterables<GridSide> all = Iterables.EMPTY.forType(GridSide.class);
        public static final Iterables<GridSide> allSides = Iterables.of(values());

        /**
         * Builds a subset of the four sides from an int mask; allSides holds all four constants.
         */
        public static Iterables<GridSide> of(final int value) {
            return Iterables.fromIntMask(value, GridSide.class);
        }
    }

    /**
     * Keys the grid line overrides kept per row type; TableOverride pairs each location with a row
     * type.
     */
    public enum GridLocation {
        HorizontalTop, HorizontalInternal, HorizontalBottom,
        VerticalLeft, VerticalInternal, VerticalRight,
    }

    /**
     * A null field means not overridden. value holds the colour, weight the lineweight, and
     * visible the visibility flag, both in CellProperties and in GridOverrideMap.
     */
    private static class GridLineOverride implements Cloneable {
        Short value;
        Boolean visible;
        Short weight;
    }

    /**
     * Nullable style overrides for one cell, also used as the table's defaultCell. A field left
     * null means not overridden, and CellOverride.of turns the non-null fields into the flag set.
     */
    public static class CellProperties implements RecordListener, RecordWritable, Cloneable {
        private TextStyleRecord textStyle;
        // 140
        private Double textHeight;
        // 170
        private MTextEntity.Attachment alignment;
        // 64
        private Short contentColor;
        // 63
        private Short backgroundColor;
        /**
         * Null until the first grid setter runs; each side then gets its own entry on demand.
         */
        private Map<GridSide, GridLineOverride> gridLines;
        // 283
        private Boolean fillEnabled;

        void visitReferences(CopyTarget.CopyVisitor visitor) {
            visitor.visit(this.textStyle);
        }

        private void ensureGridLines() {
            if (gridLines == null) {
                gridLines = new EnumMap<>(GridSide.class);
            }
        }

        /**
         * A read-only lookup that never allocates, so the getters and the CellOverride checks
         * leave the map untouched.
         */
        private GridLineOverride getGridLine(GridSide side) {
            if (gridLines == null) {
                return null;
            }
            return gridLines.get(side);
        }

        /**
         * Creates an entry even when the caller then stores null. Such an entry still counts as
         * not overridden, because the checks look at the field value.
         */
        private GridLineOverride getOrCreateGridLine(GridSide side) {
            ensureGridLines();
            GridLineOverride gridLineOverride = gridLines.get(side);
            if (gridLineOverride == null) {
                gridLineOverride = new GridLineOverride();
                gridLines.put(side, gridLineOverride);
            }
            return gridLineOverride;
        }

        /**
         * Worked out again from the current fields on every call; nothing caches it.
         */
        public Iterables<CellOverride> getOverrideSet() {
            return CellOverride.of(this);
        }

        public TextStyleRecord getTextStyle() {
            return textStyle;
        }

        public void setTextStyle(TextStyleRecord textStyle) {
            this.textStyle = textStyle;
        }

        public Double getTextHeight() {
            return textHeight;
        }

        public void setTextHeight(Double textHeight) {
            this.textHeight = textHeight;
        }

        public Attachment getAlignment() {
            return alignment;
        }

        public void setAlignment(Attachment alignment) {
            this.alignment = alignment;
        }

        public Short getContentColor() {
            return contentColor;
        }

        public void setContentColor(Short contentColor) {
            this.contentColor = contentColor;
        }

        public Short getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(Short backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public Short getGridColor(GridSide side) {
            GridLineOverride gridLineOverride = getGridLine(side);
            return gridLineOverride == null ? null : gridLineOverride.value;
        }

        public void setGridColor(GridSide side, Short value) {
            getOrCreateGridLine(side).value = value;
        }

        public Short getGridLineWeight(GridSide side) {
            GridLineOverride gridLineOverride = getGridLine(side);
            return gridLineOverride == null ? null : gridLineOverride.weight;
        }

        public void setGridLineWeight(GridSide side, Short value) {
            getOrCreateGridLine(side).weight = value;
        }

        public Boolean getGridVisibility(GridSide side) {
            GridLineOverride gridLineOverride = getGridLine(side);
            return gridLineOverride == null ? null : gridLineOverride.visible;
        }

        public void setGridVisibility(GridSide side, Boolean value) {
            getOrCreateGridLine(side).visible = value;
        }

        public Boolean getFillEnabled() {
            return fillEnabled;
        }

        public void setFillEnabled(Boolean fillEnabled) {
            this.fillEnabled = fillEnabled;
        }

        @Override
        public boolean readDouble(short code, double value, ParseContext ctx) {
            switch (code) {
                case 140:
                    textHeight = value;
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Group 66 = 5, for example, calls setGridColor(Bottom, 5), creating the Bottom entry. 170
         * becomes an attachment through Attachment.fromCode with MiddleCenter as fallback.
         * Visibility and fill treat any nonzero value as true, and 177 is accepted and ignored.
         */
        @Override
        public boolean readShort(short code, short value, ParseContext ctx) {
            switch (code) {
                case 63:
                    backgroundColor = value;
                    return true;
                case 64:
                    contentColor = value;
                    return true;
                case 65:
                    setGridColor(GridSide.Right, value);
                    return true;
                case 66:
                    setGridColor(GridSide.Bottom, value);
                    return true;
                case 68:
                    setGridColor(GridSide.Left, value);
                    return true;
                case 69:
                    setGridColor(GridSide.Top, value);
                    return true;
                case 170:
                    alignment = Attachment.fromCode(value, Attachment.MiddleCenter);
                    return true;
                case 177:
                    return true;
                case 275:
                    setGridLineWeight(GridSide.Right, value);
                    return true;
                case 276:
                    setGridLineWeight(GridSide.Bottom, value);
                    return true;
                case 278:
                    setGridLineWeight(GridSide.Left, value);
                    return true;
                case 279:
                    setGridLineWeight(GridSide.Top, value);
                    return true;
                case 283:
                    fillEnabled = value != 0;
                    return true;
                case 285:
                    setGridVisibility(GridSide.Right, value != 0);
                    return true;
                case 286:
                    setGridVisibility(GridSide.Bottom, value != 0);
                    return true;
                case 288:
                    setGridVisibility(GridSide.Left, value != 0);
                    return true;
                case 289:
                    setGridVisibility(GridSide.Top, value != 0);
                    return true;
                default:
                    return false;
            }
        }

        /**
         * 91 carries the override flag set written by Cell.writeTo. It is accepted but not stored,
         * because getOverrideSet derives the flags from the fields.
         */
        @Override
        public boolean readInt(short code, int value, ParseContext ctx) {
            switch (code) {
                case 91:
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean readLong(short code, long value, ParseContext ctx) {
            return false;
        }

        /**
         * An empty 7 leaves the current style unchanged; otherwise the style is looked up by name
         * in the drawing at once.
         */
        @Override
        public boolean readString(short code, String value, ParseContext ctx) {
            switch (code) {
                case 7:
                    if (!value.isEmpty()) {
                        this.textStyle = ctx.getDrawing().getTextStyle(value);
                    }
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean readBytes(short code, byte[] value, ParseContext ctx) {
            return false;
        }

        @Override
        public boolean validate(ParseContext ctx) {
            return true;
        }

        @Override
        public void prepare(PreparationListener listener) {
        }

        /**
         * Nullable fields are written only when set, and 283 is written through writeBoolean. Grid
         * groups go in three passes (colours, then lineweights, then visibilities), each over Top,
         * Right, Bottom and Left, using the codes stored on GridSide.
         */
        @Override
        public void writeTo(TrackingWriter writer) {
            if (textStyle != null) {
                writer.writeString(7, textStyle.getName());
            }
            if (textHeight != null) {
                writer.writeDouble(140, textHeight);
            }
            if (alignment != null) {
                writer.writeInt(170, alignment.ordinal());
            }
            if (contentColor != null) {
                writer.writeShort(64, contentColor);
            }
            if (backgroundColor != null) {
                writer.writeShort(63, backgroundColor);
            }
            for (GridSide side : GridSide.values()) {
                Short value = getGridColor(side);
                if (value != null) {
                    writer.writeShort(side.getColorCode(), value);
                }
            }
            for (GridSide side : GridSide.values()) {
                Short value = getGridLineWeight(side);
                if (value != null) {
                    writer.writeShort(side.getWeightCode(), value);
                }
            }
            writer.writeBoolean(283, fillEnabled);
            for (GridSide side : GridSide.values()) {
                Boolean value = getGridVisibility(side);
                if (value != null) {
                    writer.writeBoolean(side.getVisibilityCode(), value);
                }
            }
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Cloning cannot throw here, since the class implements Cloneable; the catch logs and
         * returns this instance only as a fallback.
         */
        public CellProperties copy() {
            try {
                return (CellProperties) this.clone();
            } catch (CloneNotSupportedException ex) {
                Debug.exception(ex);
                return this;
            }
        }
    }

    /**
     * Holds table-level overrides: title visibility, flow direction, cell margins, and a
     * RowTypeOverride bucket per row type created on demand. Of these, only the margins are read
     * (40, 41) and written by this class.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static class TableOverrides implements RecordListener, RecordWritable {
        private Boolean showTitle;
        private FlowDirection flowDirection;
        // 40
        private Double horizontalCellMargin;
        // 41
        private Double verticalCellMargin;

        /**
         * A map from grid location to its override, filled on demand by the three setters.
         */
        private static class GridOverrideMap implements Cloneable {
            private final Map<GridLocation, GridLineOverride> overrides = new EnumMap<>(GridLocation.class);

            private GridLineOverride getOverride(GridLocation location) {
                GridLineOverride ov = overrides.get(location);
                if (ov == null) {
                    ov = new GridLineOverride();
                    overrides.put(location, ov);
                }
                return ov;
            }

            public void setShort(GridLocation location, Short value) {
                getOverride(location).value = value;
            }

            public void setFlag(GridLocation location, Boolean value) {
                getOverride(location).visible = value;
            }

            public void setAltShort(GridLocation location, Short value) {
                getOverride(location).weight = value;
            }

            /**
             * super.clone is Object.clone, not the override below, so copy and clone do not call
             * each other in a loop. A CloneNotSupportedException is turned into an
             * UnexpectedGroupException.
             */
            public GridOverrideMap copy() {
                try {
                    return (GridOverrideMap) super.clone();
                } catch (CloneNotSupportedException ex) {
                    throw new UnexpectedGroupException("No cloning!");
                }
            }

            @Override
            public Object clone() {
                return copy();
            }
        }

        /**
         * One bucket of overrides for a row type: plain values, plus grid overrides keyed by
         * location, created by the first grid setter.
         */
        private static class RowTypeOverride {

            private Short shortValue;
            private Boolean flagValue;
            private Short altShortValue;
            private Attachment alignment;
            private TextStyleRecord textStyle;
            private Double height;
            private GridOverrideMap gridOverrides;

            private RowTypeOverride() {
            }

            /**
             * The text style is first looked up in the session, and only if that gives null is it
             * copied by handle. The callback logs an error and leaves the field null when the
             * copied object is not a text style.
             */
            private RowTypeOverride(final RowTypeOverride source, DatabaseSession session) {
                this.shortValue = source.shortValue;
                this.flagValue = source.flagValue;
                this.altShortValue = source.altShortValue;
                this.alignment = source.alignment;
                this.height = source.height;
                this.gridOverrides = source.gridOverrides == null ? null : source.gridOverrides.copy();
                if (source.textStyle != null) {
                    this.textStyle = session.lookup(source.textStyle);
                    if (this.textStyle == null) {
                        session.copyReference(source.textStyle.getHandle(), DatabaseSession.CreateMode.SharedCreate, (h, c) -> {
                            final TextStyleRecord ts = c.getObject(TextStyleRecord.class);
                            if (ts == null) {
                                Debug.error("Not a STYLE: %0!", c.getOwner());
                            } else {
                                this.textStyle = ts;
                            }
                        });
                    }
                }
            }

            void visitReferences(CopyTarget.CopyVisitor visitor) {
                visitor.visit(this.textStyle);
            }

            private GridOverrideMap getGridOverrides() {
                if (this.gridOverrides == null) {
                    this.gridOverrides = new GridOverrideMap();
                }
                return this.gridOverrides;
            }

            public void setAlignment(Attachment alignment) {
                this.alignment = alignment;
            }

            public void setShortValue(Short shortValue) {
                this.shortValue = shortValue;
            }

            public void setAltShortValue(Short altShortValue) {
                this.altShortValue = altShortValue;
            }

            public void setFlagValue(Boolean flagValue) {
                this.flagValue = flagValue;
            }

            public void setHeight(Double height) {
                this.height = height;
            }

            public void setTextStyle(TextStyleRecord textStyle) {
                this.textStyle = textStyle;
            }

            public void setGridShort(GridLocation location, Short value) {
                getGridOverrides().setShort(location, value);
            }

            public void setGridFlag(GridLocation location, Boolean value) {
                getGridOverrides().setFlag(location, value);
            }

            public void setGridAltShort(GridLocation location, Short value) {
                getGridOverrides().setAltShort(location, value);
            }
        }

        private RowTypeOverride titleOverrides;
        private RowTypeOverride headerOverrides;
        private RowTypeOverride dataOverrides;

        /**
         * Buckets are created on first access. The final throw is reached only for a RowType
         * constant that has no case here; a null rowType fails with NullPointerException at the
         * switch.
         */
        private RowTypeOverride getRowTypeOverride(final RowType rowType) {
            switch (rowType) {
                case Data:
                    if (this.dataOverrides == null) {
                        this.dataOverrides = new RowTypeOverride();
                    }
                    return this.dataOverrides;
                case Header:
                    if (this.headerOverrides == null) {
                        this.headerOverrides = new RowTypeOverride();
                    }
                    return this.headerOverrides;
                case Title:
                    if (this.titleOverrides == null) {
                        this.titleOverrides = new RowTypeOverride();
                    }
                    return this.titleOverrides;
            }
            throw new UnexpectedGroupException("Can't reach here!");
        }

        public TableOverrides() {
        }

        /**
         * Scalars are copied directly, and each existing bucket is rebuilt through the
         * RowTypeOverride copy constructor; absent buckets stay null.
         */
        public TableOverrides(TableOverrides source, DatabaseSession session) {
            this.showTitle = source.showTitle;
            this.flowDirection = source.flowDirection;
            this.horizontalCellMargin = source.horizontalCellMargin;
            this.verticalCellMargin = source.verticalCellMargin;
            if (source.titleOverrides != null) {
                this.titleOverrides = new RowTypeOverride(source.titleOverrides, session);
            }
            if (source.headerOverrides != null) {
                this.headerOverrides = new RowTypeOverride(source.headerOverrides, session);
            }
            if (source.dataOverrides != null) {
                this.dataOverrides = new RowTypeOverride(source.dataOverrides, session);
            }
        }

        void visitReferences(CopyTarget.CopyVisitor visitor) {
            if (this.titleOverrides != null) {
                this.titleOverrides.visitReferences(visitor);
            }
            if (this.headerOverrides != null) {
                this.headerOverrides.visitReferences(visitor);
            }
            if (this.dataOverrides != null) {
                this.dataOverrides.visitReferences(visitor);
            }
        }

        public void setShowTitle(Boolean showTitle) {
            this.showTitle = showTitle;
        }

        public void setFlowDirection(FlowDirection flowDirection) {
            this.flowDirection = flowDirection;
        }

        public void setHorizontalCellMargin(Double horizontalCellMargin) {
            this.horizontalCellMargin = horizontalCellMargin;
        }

        public void setVerticalCellMargin(Double verticalCellMargin) {
            this.verticalCellMargin = verticalCellMargin;
        }

        /**
         * Each row-type setter creates the bucket for that row type if needed and then stores the
         * value.
         */
        public void setRowTypeShort(RowType rowType, Short value)   {
            getRowTypeOverride(rowType).setShortValue(value);
        }

        public void setRowTypeFlag(RowType rowType, Boolean value)  {
            getRowTypeOverride(rowType).setFlagValue(value);
        }

        public void setRowTypeAltShort(RowType rowType, Short value) {
            getRowTypeOverride(rowType).setAltShortValue(value);
        }

        public void setRowTypeAlignment(RowType rowType, Attachment value) {
            getRowTypeOverride(rowType).setAlignment(value);
        }

        public void setRowTypeHeight(RowType rowType, Double value) {
            getRowTypeOverride(rowType).setHeight(value);
        }

        public void setRowTypeTextStyle(RowType rowType, TextStyleRecord value)  {
            getRowTypeOverride(rowType).setTextStyle(value);
        }

        public void setRowTypeGridShort(RowType rowType, GridLocation location, Short value) {
            getRowTypeOverride(rowType).setGridShort(location, value);
        }

        public void setRowTypeGridFlag(RowType rowType, GridLocation location, Boolean value) {
            getRowTypeOverride(rowType).setGridFlag(location, value);
        }

        public void setRowTypeGridAltShort(RowType rowType, GridLocation location, Short value) {
            getRowTypeOverride(rowType).setGridAltShort(location, value);
        }

        @Override
        public boolean validate(ParseContext ctx) {
            return true;
        }

        /**
         * Only the two margins are parsed here; every other read method of this class rejects all
         * codes.
         */
        @Override
        public boolean readDouble(short code, double value, ParseContext ctx) {
            switch (code) {
                case 40:
                    this.horizontalCellMargin = value;
                    return true;
                case 41:
                    this.verticalCellMargin = value;
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean readShort(short code, short value, ParseContext ctx) {
            return false;
        }

        @Override
        public boolean readInt(short code, int value, ParseContext ctx) {
            return false;
        }

        @Override
        public boolean readLong(short code, long value, ParseContext ctx) {
            return false;
        }

        @Override
        public boolean readString(short code, String value, ParseContext ctx) {
            return false;
        }

        @Override
        public boolean readBytes(short code, byte[] value, ParseContext ctx) {
            return false;
        }

        @Override
        public void prepare(PreparationListener listener) {
        }

        /**
         * Writes the two margins as 40 and 41, the codes readDouble accepts.
         */
        @Override
        public void writeTo(TrackingWriter writer) {
            writer.writeDouble(40, this.horizontalCellMargin);
            writer.writeDouble(41, this.verticalCellMargin);
        }
    }

    /**
     * Grid-line overrides for one row type at one location. The bit index is the row index times
     * six plus the location ordinal, so Title takes 0 to 5, Header 6 to 11 and Data 12 to 17. For
     * example, OverrideHeaderVerticalLeft is 1 × 6 + 3 = 9.
     */
    public enum TableOverride implements BitFlag {
        OverrideTitleHorizontalTop(0x00, RowType.Title, GridLocation.HorizontalTop),
        OverrideTitleHorizontalInternal(0x01, RowType.Title, GridLocation.HorizontalInternal),
        OverrideTitleHorizontalBottom(0x02, RowType.Title, GridLocation.HorizontalBottom),
        OverrideTitleVerticalLeft(0x03, RowType.Title, GridLocation.VerticalLeft),
        OverrideTitleVerticalInternal(0x04, RowType.Title, GridLocation.VerticalInternal),
        OverrideTitleVerticalRight(0x05, RowType.Title, GridLocation.VerticalRight),
        OverrideHeaderHorizontalTop(0x06, RowType.Header, GridLocation.HorizontalTop),
        OverrideHeaderHorizontalInternal(0x07, RowType.Header, GridLocation.HorizontalInternal),
        OverrideHeaderHorizontalBottom(0x08, RowType.Header, GridLocation.HorizontalBottom),
        OverrideHeaderVerticalLeft(0x09, RowType.Header, GridLocation.VerticalLeft),
        OverrideHeaderVerticalInternal(0x0A, RowType.Header, GridLocation.VerticalInternal),
        OverrideHeaderVerticalRight(0x0B, RowType.Header, GridLocation.VerticalRight),
        OverrideDataHorizontalTop(0x0C, RowType.Data, GridLocation.HorizontalTop),
        OverrideDataHorizontalInternal(0x0D, RowType.Data, GridLocation.HorizontalInternal),
        OverrideDataHorizontalBottom(0x0E, RowType.Data, GridLocation.HorizontalBottom),
        OverrideDataVerticalLeft(0x0F, RowType.Data, GridLocation.VerticalLeft),
        OverrideDataVerticalInternal(0x10, RowType.Data, GridLocation.VerticalInternal),
        OverrideDataVerticalRight(0x11, RowType.Data, GridLocation.VerticalRight);

        private final BitFlag flag;
        private final RowType rowType;
        private final GridLocation gridLocation;

        TableOverride(final int bit, RowType rowType, GridLocation gridLocation) {
            this.flag = BitFlags.forBit(bit);
            this.rowType = rowType;
            this.gridLocation = gridLocation;
        }

        @Override
        public boolean isSetIn(final BitMask mask) {
            return this.flag.isSetIn(mask);
        }

        @Override
        public BitMask setIn(final BitMask mask) {
            return this.flag.setIn(mask);
        }

        @Override
        public BitMask clearIn(final BitMask mask) {
            return this.flag.clearIn(mask);
        }

        public static final Iterables<TableOverride> all = Iterables.EMPTY_FLAGS.forType(TableOverride.class);
        /**
         * 0x3ffff covers bits 0 to 17, one for each of the 18 constants.
         */
        public static final Iterables<TableOverride> allFlags = Iterables.fromMask(0x3ffff, TableOverride.class);

        /**
         * setValue stores the grid colour, setFlag the visibility and setShortValue the
         * lineweight, each in the bucket and location bound to this constant.
         */
        public void setValue(TableOverrides overrides, Short value) {
            overrides.setRowTypeGridShort(this.rowType, this.gridLocation, value);
        }

        public void setFlag(TableOverrides overrides, Boolean value) {
            overrides.setRowTypeGridFlag(this.rowType, this.gridLocation, value);
        }

        public void setShortValue(TableOverrides overrides, Short value) {
            overrides.setRowTypeGridAltShort(this.rowType, this.gridLocation, value);
        }

        /**
         * Returns an iterable of all flags in the set variable {@code value}.
         */
        public static Iterables<TableOverride> of(final int value) {
            return Iterables.fromMask(value, TableOverride.class);
        }
    }

    /**
     * Collects doubles in arrival order and, when run, copies them into an array handed to apply.
     * Example: add 1.0 then 2.5, and run applies [1.0, 2.5]. Subclasses decide which field of the
     * table receives the array.
     */
    public abstract static class DoubleListReader implements Runnable {
        protected final TableEntity e;
        private final List<Double> values;

        public DoubleListReader(final TableEntity data, int size) {
            this.values = new ArrayList<>();
            this.e = data;
        }

        public void add(double val) {
            values.add(val);
        }

        @Override
        public void run() {
            // Each run unboxes the collected values into a fresh array, so the array stored on the
            // table does not track later add calls.
            double[] array = new double[values.size()];
            for (int i = 0; i < array.length; ++i) {
                array[i] = values.get(i);
            }
            apply(array);
        }

        protected abstract void apply(double[] arr);
    }

    /**
     * Registered by readInt on group 91 under the "ROWS" name. apply replaces rowHeights with the
     * gathered array.
     */
    private static class RowHeightsReader extends DoubleListReader {
        private static final String HELPER_NAME = "ROWS";

        private RowHeightsReader(final TableEntity data, int size) {
            super(data, size);
        }

        @Override
        protected void apply(double[] rowHeights) {
            e.rowHeights = rowHeights;
        }
    }

    /**
     * Registered by readInt on group 92 inside AcDbTable under the "COLUMNS" name. apply replaces
     * columnWidths with the gathered array.
     */
    private static class ColumnWidthsReader extends DoubleListReader {
        private static final String HELPER_NAME = "COLUMNS";

        private ColumnWidthsReader(final TableEntity data, int size) {
            super(data, size);
        }

        @Override
        protected void apply(double[] columnWidths) {
            e.columnWidths = columnWidths;
        }
    }

}
