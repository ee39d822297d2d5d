/*
 * Models a block properties table: a header with version, name and description, a list of
 * ColumnInfo column descriptors, and a grid of Grips.Variant cells with one id per row. Parsing is
 * driven by markers stored in the ParseContext. While the AcDbBlockPropertiesTable section is
 * present, code 91 creates the columns and installs a counter that routes groups to the current
 * column. Code 92 creates the grid and installs a row/column cursor that routes groups to the
 * current cell until code 93 removes it. writeProperties emits groups in the same order, so reader
 * and writer must change together.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.debug.Debug;

import unnamed.Array2D;
import unnamed.ByteArrayTag;
import unnamed.Counter;
import unnamed.DoubleTag;
import unnamed.Grid;
import unnamed.IntRanges;
import unnamed.IntValue;
import unnamed.LongValue;
import unnamed.ObjectIndexable;
import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.ReaderNode;
import unnamed.Resolvable;
import unnamed.ShortValue;
import unnamed.StringValue;
import unnamed.Tag;
import unnamed.TrackingWriter;
import unnamed.Lists;
import unnamed.PlainCounter;

/**
 * Block properties table (AcDbBlockPropertiesTable).
 */
public class BlockPropertiesTable extends BlockOnePointParameter<BlockPropertiesTable> {
    private int version;
    private String description = "";
    private String name = "";

    /**
     * One descriptor per column, replaced wholesale when code 91 is read; 91 has to come before 92
     * because the grid takes its column count from this list.
     */
    private ObjectIndexable<ColumnInfo> columns = ObjectIndexable.empty();
    /**
     * One id per row, indexed like the grid's rows; code 92 seeds 0..n-1 and each row's code 90
     * overwrites its slot.
     */
    private ObjectIndexable<Integer> rowIds = ObjectIndexable.empty();
    /**
     * Rows by columns; every cell starts as Grips.Variant.NULL until a 170 group replaces it.
     */
    private Array2D<Grips.Variant> cells = Array2D.empty();

    /**
     * Written as code 93; setRowIds derives it as the largest row id plus one.
     */
    private int nextRowId;

    private boolean enabled;
    private boolean locked;
    private boolean visible;

    public BlockPropertiesTable(Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void copyFrom(CopyTarget source, DatabaseSession session) {
        super.copyFrom(source, session);

        final BlockPropertiesTable that = (BlockPropertiesTable)source;

        this.version = that.version;
        this.description = that.description;
        this.name = that.name;

        // Each column goes through ColumnInfo's copy constructor so its handles are remapped by
        // the session, and cells are resolved one by one into a new Grid.
        this.columns = ObjectIndexable.from(Lists.map(that.columns, column -> new ColumnInfo(column, session)));
        this.rowIds = ObjectIndexable.firstN(that.rowIds.size(), that.rowIds);

        this.nextRowId = that.nextRowId;

        this.cells = new Grid<>(that.cells.map(Resolvable::resolve));

        this.enabled = that.enabled;
        this.locked = that.locked;
        this.visible = that.visible;
    }

    @Override
    public boolean readString(short code, String value, ParseContext q) {
        // The table's own handling applies only while the AcDbBlockPropertiesTable section is
        // present in the context; otherwise the parent reads the group.
        if (q.hasSection("AcDbBlockPropertiesTable")) {
            final Counter counter = q.getSection("AcDbBlockPropertiesTable.columnIndex", Counter.class);
            if (counter != null) {
                // While the column counter exists, every string is offered to the current column
                // first.
                final boolean consumed = columns.get(counter.get()).readString(code, value, q);
                // A 340 the column refuses is its second, owner-handle 340, which ends that
                // column. The counter moves on, and once increment() reports a value at or past
                // the column count the section is dropped, so later groups reach the table again.
                if (code == 340 && !consumed) {
                    if (counter.increment() >= columns.size()) {
                        q.removeSection("AcDbBlockPropertiesTable.columnIndex");
                    }
                    return true;
                }
                return consumed;
            }
            final int[] cellIndex = q.getSection("AcDbBlockPropertiesTable.tableCellIndex", int[].class);
            if (cellIndex != null) {
                // Out-of-range positions are swallowed: the group still counts as consumed but is
                // discarded.
                if (isCellInside(cellIndex)) {
                    final Grips.Variant v = cells.get(cellIndex);
                    v.setGroup(new StringValue(code, value));
                }
                return true;
            }

            switch (code) {
                // These two codes break out of the switch and fall through to the parent reader,
                // while every other unknown string inside the section returns false without
                // reaching the parent.
                case 100: // property classname
                case 1001: // property extension tag
                    break;

                case 300: // description
                    this.description = value;
                    return true;
                case 301: // name
                    this.name = value;
                    return true;
                default:
                    return false;
            }
        }
        return super.readString(code, value, q);
    }

    @Override
    public boolean readShort(short code, short value, ParseContext q) {
        if (q.hasSection("AcDbBlockPropertiesTable")) {
            final Counter counter = q.getSection("AcDbBlockPropertiesTable.columnIndex", Counter.class);
            if (counter != null) {
                return columns.get(counter.get()).readShort(code, value, q);
            }
            final int[] cellIndex = q.getSection("AcDbBlockPropertiesTable.tableCellIndex", int[].class);
            if (cellIndex != null) {
                // Each 170 starts the next cell in the current row. The column cursor advances
                // first, from -1 to 0 for a row's first cell, and the cell is replaced by a
                // Variant built from the value type.
                if (code == 170) {
                    // value type
                    ++cellIndex[1];
                    final Grips.Variant v = Grips.Variant.fromCode(value);

                    if (isCellInside(cellIndex)) {
                        cells.consume(v, cellIndex);
                    }
                } else if (isCellInside(cellIndex)) {
                    final Grips.Variant v = cells.get(cellIndex);
                    v.setGroup(new ShortValue(code, value));
                }

                return true;
            }

            // The flags are only recognized outside column and cell parsing, so they must follow
            // code 93; unmatched codes here still fall through to the parent.
            switch (code) {
                case 290: // enabled
                    this.enabled = value != 0;
                    return true;
                case 291: // locked
                    this.locked = value != 0;
                    return true;
                case 292: // visible
                    this.visible = value != 0;
                    return true;
            }
        }
        return super.readShort(code, value, q);
    }

    @Override
    public boolean readInt(short code, int value, ParseContext q) {
        if (q.hasSection("AcDbBlockPropertiesTable")) {
            final Counter counter = q.getSection("AcDbBlockPropertiesTable.columnIndex", Counter.class);
            if (counter != null) {
                return columns.get(counter.get()).readInt(code, value, q);
            }
            final int[] cellIndex = q.getSection("AcDbBlockPropertiesTable.tableCellIndex", int[].class);
            if (cellIndex != null) {
                // Code 90 means version at table level but starts a new row in cell mode. The row
                // advances, the column resets to -1 so the next 170 lands in column 0, and the
                // value becomes that row's id when the row exists.
                if (code == 90) {
                    ++cellIndex[0];
                    cellIndex[1] = -1;
                    if (cellIndex[0] >= 0 && cellIndex[0] < rowIds.size()) {
                        rowIds.setAt(cellIndex[0], value);
                    }

                } else if (code == 93) {
                    this.nextRowId = value;
                    q.removeSection("AcDbBlockPropertiesTable.tableCellIndex");

                } else if (isCellInside(cellIndex)) {
                    final Grips.Variant v = cells.get(cellIndex);
                    v.setGroup(new IntValue(code, value));
                }
                return true;
            }

            switch (code) {
                case 90: // version
                    this.version = value;
                    return true;

                case 91: // columns
                    // Negative counts are clamped to zero; with zero columns no counter is
                    // installed, so parsing goes straight on to the row data.
                    this.columns = ObjectIndexable.generate(Math.max(0, value), ColumnInfo::new);
                    if (!this.columns.isEmpty()) {
                        q.putSection("AcDbBlockPropertiesTable.columnIndex", new PlainCounter());
                    }
                    return true;
                case 92: // rows
                    // For example, 2 rows with 3 columns give ids [0, 1], a 2x3 grid of NULL and a
                    // cursor at (-1, -1). The first 90 moves it to row 0, and three 170 groups
                    // then fill columns 0, 1 and 2.
                    final int rowCount = Math.max(0, value);
                    this.rowIds = ObjectIndexable.firstN(rowCount, IntRanges.range(rowCount));
                    this.cells = Array2D.createFilled(Grips.Variant.NULL, rowCount, columns.size());
                    q.putSection("AcDbBlockPropertiesTable.tableCellIndex", new int[]{-1, -1});
                    return true;

            }
        }
        return super.readInt(code, value, q);
    }

    /**
     * Doubles follow the same routing as strings: current column first, then current cell, with
     * out-of-range cells discarded but still reported as consumed.
     */
    @Override
    public boolean readDouble(short code, double value, ParseContext q) {
        if (q.hasSection("AcDbBlockPropertiesTable")) {
            final Counter counter = q.getSection("AcDbBlockPropertiesTable.columnIndex", Counter.class);
            if (counter != null) {
                return columns.get(counter.get()).readDouble(code, value, q);
            }
            final int[] cellIndex = q.getSection("AcDbBlockPropertiesTable.tableCellIndex", int[].class);
            if (cellIndex != null) {
                if (isCellInside(cellIndex)) {
                    final Grips.Variant v = cells.get(cellIndex);
                    v.setGroup(new DoubleTag(code, value));
                }
                return true;
            }
        }
        return super.readDouble(code, value, q);
    }

    /**
     * Long groups become LongValue tags under the same column-then-cell routing.
     */
    @Override
    public boolean readLong(short code, long value, ParseContext q) {
        if (q.hasSection("AcDbBlockPropertiesTable")) {
            final Counter counter = q.getSection("AcDbBlockPropertiesTable.columnIndex", Counter.class);
            if (counter != null) {
                return columns.get(counter.get()).readLong(code, value, q);
            }
            final int[] cellIndex = q.getSection("AcDbBlockPropertiesTable.tableCellIndex", int[].class);
            if (cellIndex != null) {
                if (isCellInside(cellIndex)) {
                    final Grips.Variant v = cells.get(cellIndex);
                    v.setGroup(new LongValue(code, value));
                }
                return true;
            }
        }
        return super.readLong(code, value, q);
    }

    /**
     * Byte groups become ByteArrayTag values under the same column-then-cell routing.
     */
    @Override
    public boolean readBytes(short code, byte[] value, ParseContext q) {
        if (q.hasSection("AcDbBlockPropertiesTable")) {
            final Counter counter = q.getSection("AcDbBlockPropertiesTable.columnIndex", Counter.class);
            if (counter != null) {
                return columns.get(counter.get()).readBytes(code, value, q);
            }
            final int[] cellIndex = q.getSection("AcDbBlockPropertiesTable.tableCellIndex", int[].class);
            if (cellIndex != null) {
                if (isCellInside(cellIndex)) {
                    final Grips.Variant v = cells.get(cellIndex);
                    v.setGroup(new ByteArrayTag(code, value));
                }
                return true;
            }
        }
        return super.readBytes(code, value, q);
    }

    /**
     * Checks the cursor against the grid, which also rejects the initial -1 positions and rows or
     * columns beyond what codes 92 and 91 announced.
     */
    private boolean isCellInside(int[] cellIndex) {
        return cellIndex[0] >= 0 && cellIndex[0] < cells.rowCount()
               && cellIndex[1] >= 0 && cellIndex[1] < cells.columnCount();
    }

    @Override
    public void collectChildren(PreparationListener l) {
        super.collectChildren(l);

        // Columns and grid can diverge through setColumns or setCells; the mismatch is only
        // logged, not corrected.
        if (columns.size() != cells.columnCount()) {
            Debug.debug("Column info has different size as cells' column count!");
        }
    }

    @Override
    protected void writeProperties(TrackingWriter t) {
        super.writeProperties(t);

        // The group order mirrors the reader: version, description, name, column count and
        // columns, row count, then per row its id (90) followed by each cell with its 170 type
        // header, then 93 and the three flags.
        writeOptionalString(t, "AcDbBlockPropertiesTable");
        t.writeInt(90, version);
        t.writeString(300, description);
        t.writeString(301, name);
        t.writeInt(91, columns.size());
        for (ColumnInfo column : columns) {
            column.writeTo(t);
        }

        // The row count comes from the grid, not from rowIds, so rowIds needs at least that many
        // entries for get(row) to succeed.
        final int rowCount = cells.rowCount();
        final int columnCount = cells.columnCount();
        t.writeInt(92, rowCount);

        for (int row = 0; row < rowCount; row++) {
            t.writeValue(90, rowIds.get(row));
            for (int col = 0; col < columnCount; col++) {
                final Grips.Variant v = cells.get(row, col);
                v.write(t, 170);
            }
        }

        t.writeInt(93, nextRowId);
        t.writeBoolean(290, enabled);
        t.writeBoolean(291, locked);
        t.writeBoolean(292, visible);
    }

    //############
    // Getters/setters/builders
    //############

    public void setVersion(int version) {
        this.version = version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColumns(ObjectIndexable<ColumnInfo> columns) {
        this.columns = columns;
    }

    void setCells(Array2D<Grips.Variant> cells) {
        this.cells = cells;
    }

    /* *package* */ void setRowIds(ObjectIndexable<Integer> rowIds) {
        this.rowIds = rowIds;
        // Lists.reduce starts at 0, so ids [3, 7, 5] give 8, an empty list gives 1, and negative
        // ids never pull the result below 1.
        this.nextRowId = Lists.reduce(rowIds, 0, Math::max) + 1;
    }

    /**
     * Sets the row ids and cells.
     * The number of row ids has to match the X size of the cells.
     */
    public void setRowIdsAndCells(ObjectIndexable<Integer> rowIds, Array2D<Grips.Variant> cells) {
        // Checked before either field is touched, so a mismatch leaves the table unchanged.
        if (rowIds.size() != cells.rowCount()) {
            throw new IllegalArgumentException(
                    String.format("Number of row ids (%d) and X size of cells (%d) must be the same!",
                                  rowIds.size(), cells.rowCount()));
        }

        setRowIds(rowIds);
        setCells(cells);
    }

    public void setNextRowId(int nextRowId) {
        this.nextRowId = nextRowId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    //****
    // Tree
    //****

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    public BlockPropertiesTable createTypedTemplate(Drawing drawing) {
        return null;
    }

    protected BlockPropertiesTable newInstance(Drawing drawing) {
        return new BlockPropertiesTable(drawing);
    }

    //####
    // Types
    //####

    @Override
    protected boolean needsClassEntry(DocumentVersion v) {
        return true;
    }

    @Override
    public de.torrino.util.Iterables<ObjectCapability> getCapabilities() {
        return Geometry.registry;
    }

    @Override
    public Category getCategory() {
        return Category.Venial;
    }

    @Override
    public de.torrino.util.Iterables<EntityType> getDisplayFlags() {
        return EntityType.nameOnly;
    }

    @Override
    public String getTypeName() {
        return "BLOCKPROPERTIESTABLE";
    }

    @Override
    public String getClassName() {
        return "AcDbBlockPropertiesTable";
    }

    @Override
    protected void collectHandles(CopyTarget.CopyVisitor visitor) {
        // Besides the inherited handles, each column contributes its own handle and its owner
        // handle.
        super.collectHandles(visitor);

        visitor.addAllHandles(Lists.map(this.columns, ColumnInfo::getHandle));
        visitor.addAllHandles(Lists.map(this.columns, ColumnInfo::getOwnerHandle));
    }

    @Override
    protected BlockPropertiesTable createEmpty(Drawing doc) {
        // Empty instances come from newInstance, so a subclass that overrides newInstance changes
        // what createEmpty returns.
        return newInstance(doc);
    }

    public CopyTarget createTemplate(Drawing drawing) {
        return createTypedTemplate(drawing);
    }

    /**
     * Describes one column and reads itself from the groups the table routes to it: 340 handle,
     * 170 data type, 171 width, 300, 301, 90, two 170-headed values, 290 to 294, 302, and a
     * closing 340 owner handle. It keeps its parsing position in three ParseContext entries: the
     * value currently being filled, a counter of 170 groups after the width, and a flag marking
     * that the first 340 was seen.
     */
    public static class ColumnInfo implements ReaderNode {
        private Handle handle;
        private short dataType;
        /**
         * Stays -1 until a 171 group or setWidth supplies a width.
         */
        private short width = -1;
        private String name = "";
        private Grips.GripIndex extra = new Grips.GripIndex();
        /**
         * Both values stay NULL unless a 170 other than -9999 follows the width.
         */
        private Grips.Variant value = Grips.Variant.NULL;
        private Grips.Variant secondaryValue = Grips.Variant.NULL;
        private boolean enabled;
        private boolean locked;
        private boolean visible;
        private boolean readOnly;
        private boolean frozen;
        private String description = "";
        private Handle ownerHandle;

        public ColumnInfo() {
        }

        public ColumnInfo(ColumnInfo that, DatabaseSession session) {
            // Handles are not assigned directly: the session delivers the remapped handle through
            // the callback, and a null source handle leaves the field null.
            if (that.handle != null) {
                session.copyReference(
                        that.handle,
                        DatabaseSession.CreateMode.SharedCreate,
                        (h, nh) -> ColumnInfo.this.handle = nh);
            }
            this.dataType = that.dataType;
            this.width = that.width;
            this.name = that.name;
            this.extra = that.extra.resolve();
            this.value = Resolvable.resolveOrNull(that.value);
            this.secondaryValue = Resolvable.resolveOrNull(that.secondaryValue);
            this.enabled = that.enabled;
            this.locked = that.locked;
            this.visible = that.visible;
            this.readOnly = that.readOnly;
            this.frozen = that.frozen;
            this.description = that.description;
            if (that.ownerHandle != null) {
                session.copyReference(
                        that.ownerHandle,
                        DatabaseSession.CreateMode.SharedCreate,
                        (h, nh) -> ColumnInfo.this.ownerHandle = nh);
            }
        }

        @Override
        public boolean readDouble(short code, double value, ParseContext q) {
            return applyTypedValue(new DoubleTag(code, value), q);
        }

        @Override
        public boolean readShort(short code, short value, ParseContext q) {
            final Grips.TypedVariant v = q.getSection("AcDbBlockPropertiesTable.ColumnInfo#TYPED_VALUE",
                                                      Grips.TypedVariant.class);
            // While a value is active it absorbs shorts, except 290, which ends the values, and
            // 170, which starts the next one.
            if (v != null && code != 290 && code != 170) {
                v.setGroup(new ShortValue(code, value));
                return true;
            }

            switch (code) {
                case 290: // enabled
                    q.removeSection("AcDbBlockPropertiesTable.ColumnInfo#TYPED_VALUE");
                    this.enabled = value != 0;
                    return true;

                case 170: // datatype | value1Data | value2Data
                    final Counter counter = q.getSection("AcDbBlockPropertiesTable.ColumInfo#COUNT_170",
                                                         Counter.class);
                    // Without the counter this is the data-type 170 that precedes the width; the
                    // 171 width installs the counter at -1.
                    if (counter == null) {
                        this.dataType = value;
                        return true;
                    } else {
                        // After the width, the next 170 raises the counter to 0 and becomes the
                        // primary value, and the one after raises it to 1 and becomes the
                        // secondary value, which also removes the counter. A value of -9999 stores
                        // NULL and closes the active value instead of opening one.
                        counter.increment();
                        switch (counter.get()) {
                            case 0: // value
                                if (value == -9999) {
                                    this.value = Grips.Variant.NULL;
                                    q.removeSection("AcDbBlockPropertiesTable.ColumnInfo#TYPED_VALUE");
                                } else {
                                    this.value = new Grips.TypedVariant(value);
                                    q.putSection("AcDbBlockPropertiesTable.ColumnInfo#TYPED_VALUE", this.value);
                                }
                                return true;
                            case 1: // secondary value
                                if (value == -9999) {
                                    this.secondaryValue = Grips.Variant.NULL;
                                    q.removeSection("AcDbBlockPropertiesTable.ColumnInfo#TYPED_VALUE");
                                } else {
                                    this.secondaryValue = new Grips.TypedVariant(value);
                                    q.putSection("AcDbBlockPropertiesTable.ColumnInfo#TYPED_VALUE", this.secondaryValue);
                                }
                                q.removeSection("AcDbBlockPropertiesTable.ColumInfo#COUNT_170");
                                return true;
                            default:
                                q.removeSection("AcDbBlockPropertiesTable.ColumInfo#COUNT_170");
                                q.removeSection("AcDbBlockPropertiesTable.ColumnInfo#TYPED_VALUE");
                                return false;

                        }
                    }
                case 171: // width
                    this.width = value;
                    q.putSection("AcDbBlockPropertiesTable.ColumInfo#COUNT_170",
                                 new PlainCounter(-1));
                    return true;
                case 291: // locked
                    this.locked = value != 0;
                    return true;
                case 292: // visible
                    this.visible = value != 0;
                    return true;
                case 293: // readOnly
                    this.readOnly = value != 0;
                    return true;
                case 294: // frozen
                    this.frozen = value != 0;
                    return true;
                default:
                    // Reaching this branch means no value is active, so the group is reported as
                    // not consumed.
                    return applyTypedValue(new ShortValue(code, value), q);
            }
        }

        @Override
        public boolean readInt(short code, int value, ParseContext q) {
            final Grips.TypedVariant v = q.getSection("AcDbBlockPropertiesTable.ColumnInfo#TYPED_VALUE", Grips.TypedVariant.class);
            // An active value takes every int, including 90, so the column index has to come
            // before the values.
            if (v != null) {
                v.setGroup(new IntValue(code, value));
                return true;
            }

            switch (code) {
                case 90: // index
                    this.extra.index = value;
                    return true;
                default:
                    return applyTypedValue(new IntValue(code, value), q);
            }
        }

        @Override
        public boolean readLong(short code, long value, ParseContext q) {
            return applyTypedValue(new LongValue(code, value), q);
        }

        @Override
        public boolean readString(short code, String value, ParseContext q) {
            final Grips.TypedVariant v = q.getSection("AcDbBlockPropertiesTable.ColumnInfo#TYPED_VALUE", Grips.TypedVariant.class);
            if (v != null) {
                v.setGroup(new StringValue(code, value));
                return true;
            }

            switch (code) {
                case 300: // name
                    this.name = value;
                    return true;
                case 301: // extra name
                    this.extra.name = value;
                    return true;
                case 302: // description
                    this.description = value;
                    return true;
                case 340: // handle first, owner handle second
                    // The first 340 is the column's own handle and the second its owner handle;
                    // returning false on the second tells the table to move on to the next column.
                    // Both handles are bound later through resolveHandle callbacks.
                    final long hh = Handle.parseHandle(value);
                    if (q.findSection("AcDbBlockPropertiesTable.ColumnInfo#FLAG_340") != null) {
                        q.resolveHandle(hh, (h) -> this.ownerHandle = h);
                        q.removeSection("AcDbBlockPropertiesTable.ColumnInfo#FLAG_340");
                        return false; // is very last item, skip out.
                    } else {
                        q.resolveHandle(hh, (h) -> this.handle = h);
                        q.putSection("AcDbBlockPropertiesTable.ColumnInfo#FLAG_340", Boolean.TRUE);
                        q.removeSection("AcDbBlockPropertiesTable.ColumnInfo#TYPED_VALUE");
                        return true;
                    }
                default:
                    return false;
            }
        }

        @Override
        public boolean readBytes(short code, byte[] bytes, ParseContext q) {
            return applyTypedValue(new ByteArrayTag(code, bytes), q);
        }

        /**
         * Shared fallback for the typed readers: the tag goes to the active value, and otherwise
         * false marks it unconsumed.
         */
        private static boolean applyTypedValue(Tag tag, ParseContext q) {
            final Grips.TypedVariant v = q.getSection("AcDbBlockPropertiesTable.ColumnInfo#TYPED_VALUE", Grips.TypedVariant.class);
            if (v != null) {
                v.setGroup(tag);
                return true;
            }
            return false;
        }

        @Override
        public boolean readObject(ParseContext q) {
            return true;
        }

        @Override
        public void collectChildren(PreparationListener l) {
        }

        @Override
        public void writeTo(TrackingWriter t) {
            // Writes the groups in the order the readers expect, with each value emitting its own
            // 170 header.
            t.writeHandle(340, handle);
            t.writeShort(170, dataType);
            t.writeShort(171, width);
            t.writeString(300, name);
            t.writeString(301, extra.getName());
            t.writeInt(90, extra.getIndex());
            value.write(t, 170);
            secondaryValue.write(t, 170);
            t.writeBoolean(290, enabled);
            t.writeBoolean(291, locked);
            t.writeBoolean(292, visible);
            t.writeBoolean(293, readOnly);
            t.writeBoolean(294, frozen);
            t.writeString(302, description);
            t.writeHandle(340, ownerHandle);
        }

        //#####
        // Getters/setters/builders
        //#####

        public Handle getHandle() {
            return handle;
        }

        public void setHandle(Handle handle) {
            this.handle = handle;
        }

        public Handle getOwnerHandle() {
            return ownerHandle;
        }

        public void setOwnerHandle(Handle ownerHandle) {
            this.ownerHandle = ownerHandle;
        }

        public void setValue(Grips.Variant value) {
            this.value = value;
        }

        public void setSecondaryValue(Grips.Variant secondaryValue) {
            this.secondaryValue = secondaryValue;
        }

        public void setDataType(short dataType) {
            this.dataType = dataType;
        }

        public void setWidth(short width) {
            this.width = width;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setExtra(Grips.GripIndex extra) {
            this.extra = extra;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
        }

        public void setFrozen(boolean frozen) {
            this.frozen = frozen;
        }
    }
}
