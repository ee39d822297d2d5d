/*
 * Holds a named table of typed columns and reads, writes, copies and displays it; each column is a
 * list of cells of one CellType. Parsing builds the table step by step: code 90 clears the
 * columns, and 91 stores the row count and puts a column counter into the ParseContext. Each 92
 * then advances that counter and adds a column, and later value codes append cells to the current
 * column. validate and collectChildren pad or trim every column to numRows, which writeTo and
 * buildHtml rely on. Cells are immutable and tagged with their type. Handle cells are resolved
 * later or remapped during copies through callbacks that replace the cell at a recorded index.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;
import unnamed.Array2D;
import unnamed.Counter;
import unnamed.DoubleUtil;
import unnamed.ElementAccess;
import unnamed.ListLike;
import unnamed.Lists;
import unnamed.PersistentList;
import unnamed.ParseContext;
import unnamed.PlainCounter;
import unnamed.Point3;
import unnamed.Point3Impl;
import unnamed.PreparationListener;
import unnamed.ReadOnlyMap;
import unnamed.RecordWritable;
import unnamed.Signum;
import unnamed.StringBuilderSink;
import unnamed.TrackingWriter;
import unnamed.Vector3;
import unnamed.Vector3D;
import unnamed.XmlWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * <p>
 * A data table in the drawing.
 * </p>
 */
public class DataTable extends NamedDbObject<DataTable> implements Array2D<DataTable.Cell> {


    // ------------ Fields:
    private short version;
    /**
     * Row count the table claims. Columns are brought to this length only by setNumRows, validate
     * and collectChildren, so while parsing a column may be shorter or longer.
     */
    private int numRows;


    /// Column definitions.
    private List<Column> columns = new ArrayList<>();


    // ------------- core methods:


    /**
     * Constructor for empty instance.
     *
     * @param drawing The drawing.
     */
    public DataTable(Drawing drawing) {
        super(drawing);
    }

    /**
     * Copies the DataTable data.
     *
     * @param source The source to copy from. Must be a <em>compatible</em> class!
     * @param session The session.
     */
    @Override
    protected void copyFrom(CopyTarget source, DatabaseSession session) {
        super.copyFrom(source, session);
        final DataTable sourceColumn = ((DataTable) source);
        version = sourceColumn.version;
        numRows = sourceColumn.numRows;
        // Each column is rebuilt with the session instead of being shared, so handle cells
        // pointing into another drawing are redirected to the objects the session copies.
        columns = new ArrayList<>(sourceColumn.columns.size());
        for (Column column : sourceColumn.columns) {
            columns.add(new Column(column, session));
        }
    }
    // ------------ Getters & Setters:


    /**
     * Sets the version.
     *
     * @param version The version.
     */
    public void setVersion(short version) {
        this.version = version;
    }

    /**
     * Sets the number of rows. If the number increases, new default cells are created. If it decreases, cells are deleted.
     *
     * @param newNumRows The new number of rows. Has to be non-negative.
     *
     * @throws IllegalArgumentException if newNumRows is negative.
     */
    public void setNumRows(int newNumRows) {
        if (newNumRows < 0) {
            throw new IllegalArgumentException("numRows has to be non-negative, but is " + newNumRows);
        }
        // An unchanged count skips the loop; otherwise every column is padded with its default
        // cell or trimmed, e.g. going from 3 to 5 rows adds two default cells per column.
        if (newNumRows != numRows) {
            numRows = newNumRows;
            for (Column column : columns) {
                column.resize(newNumRows);
            }
        }
    }

    /**
     * Returns the columns as an immutable list.
     *
     * @return The columns.
     */
    public ListLike<Column> getColumns() {
        return ListLike.copyOf(columns);
    }

    /**
     * Creates a new column at the end of the list of columns.
     *
     * @param name The name of the new column.
     * @param cellType Its cell type.
     *
     * @return The new column, for further inspection.
     */
    public Column addColumn(String name, CellType cellType) {
        return insertColumn(columns.size(), name, cellType);
    }

    /**
     * Adds a new column at the specified index. All cells in that column will have the default value of the specified
     * column type.
     *
     * @param index The index of the new column.
     * @param name The name of the new column.
     * @param cellType Its cell type.
     *
     * @return The new column, for further inspection.
     *
     * @throws IndexOutOfBoundsException if index is out of range.
     */
    public Column insertColumn(int index, String name, CellType cellType) {
        // The new column is prefilled with numRows default cells so it matches the others; an
        // out-of-range index makes ArrayList.add throw after the column has been built.
        final Column column = new Column(name, cellType, numRows);
        columns.add(index, column);
        return column;
    }

    /**
     * Returns the column currently being read.
     *
     * @param context The parse context.
     *
     * @return The column, or <code>null</code> if no column has yet been read.
     */
    private Column getColumn(ParseContext context) {
        return findColumn(context, false);
    }

    /**
     * Returns the column currently being read, optionally advancing the column index.
     *
     * @param context The parse context.
     * @param advance If true, advances the column index.
     *
     * @return The column, or <code>null</code> if no column has yet been read.
     */
    private Column findColumn(ParseContext context, boolean advance) {
        // The counter exists only once code 91 has been read; before that every lookup yields null
        // and the caller rejects the group.
        final Counter counter = context.getValue(CONTEXT_COLUMN_INDEX, Counter.class);
        if (counter == null) {
            return null;
        }
        if (advance) {
            counter.increment();
            // A 92 group moves to the next column. When the counter reaches the list size, e.g.
            // from -1 to 0 on an empty list, a column of Unknown type is appended so the counter
            // points at a real column.
            if (counter.getCount() == columns.size()) {
                columns.add(new Column(CellType.Unknown));
            }
        }
        // The start value -1 lies outside the range, so cells read between 91 and the first 92
        // find no column.
        final int index = counter.getCount();
        return index >= 0 && index < columns.size()
                ? columns.get(index)
                : null;
    }

    @Override
    public boolean readString(short code, String value, ParseContext context) {
        if (context.isSubclassOf(SUBCLASS)) {
            // The table name comes before any column definition, so it is handled before the
            // column lookup that would fail at that point.
            if (code == 1) {
                rename(value);
                return true;
            }
            final Column column = getColumn(context);
            if (column == null) {
                Debug.debug("No column for cell %0:%1!", code, value);
                return false;
            }
            switch (code) {
                case 2:
                    column.setName(value);
                    return true;
                case 3:
                    column.addCell(Cell.ofString(value));
                    return true;
                case 330:
                case 331:
                case 340:
                case 350:
                case 360:
                    // BY_CODE maps each of these five codes to its handle cell type, e.g. 330 to
                    // SoftPtrId and 360 to HardOwnerId, and addCell then requires the column to
                    // have that type.
                    final long handleValue = Handle.parseHandle(value);
                    // A zero handle value is kept as a cell with a null handle and is not
                    // resolved.
                    if (handleValue == 0) {
                        // NULL handle. Add that.
                        column.addCell(Cell.ofHandle(code, null));
                    } else {
                        // Handle to a specific object. Try to resolve the handle.
                        final Handle handle = context.resolveHandle(handleValue);
                        column.addCell(Cell.ofHandle(code, handle));
                        if (handle == null) {
                            // unknown handle. Associate it with a callback.
                            final int index = column.size() - 1;
                            context.resolveHandleLater(handleValue, o -> column.setCell(index, Cell.ofHandle(code, o)));
                        }
                    }
                    return true;
                default:
                    break;
            }
        }
        return super.readString(code, value, context);
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext context) {
        if (context.isSubclassOf(SUBCLASS)) {
            final Column column = getColumn(context);
            if (column == null) {
                Debug.debug("No column for double cell %0:%1!", code, value);
                return false;
            }
            switch(code) {
                case 10:
                    // Codes 10 and 11 start a new cell holding only the x value; the y and z
                    // groups that follow complete it.
                    column.addCell(Cell.ofPoint(new Point3Impl(value, 0, 0)));
                    return true;
                case 11:
                    column.addCell(Cell.ofVector(new Vector3(value, 0, 0)));
                    return true;
                case 20:    // fall through
                case 30: {
                    // further coordinate of the point in the last cell
                    final int index = column.size() - 1;
                    // The last cell is replaced, not appended, so the group sequence 10, 20, 30
                    // yields one point cell; a 20 or 30 after a non-point cell makes asPoint throw
                    // IllegalArgumentException.
                    column.setCell(index, Cell.ofPoint(AxisScaling.withCoordinate(column.getCell(index).asPoint(), code, value)));
                    return true;
                }
                case 21:    // fall through
                case 31: {
                    // further coordinate of the vector in the last cell
                    final int index = column.size() - 1;
                    column.setCell(index, Cell.ofVector(AxisScaling.withCoordinate(column.getCell(index).asVector(), code, value)));
                    return true;
                }
                case 40:
                    column.addCell(Cell.ofDouble(value));
                    return true;
                // Unhandled codes inside this subclass return false here and do not reach the base
                // class.
                default:
                    return false;
            }
        }
        return super.readDouble(code, value, context);
    }

    @Override
    public boolean readShort(short code, short value, ParseContext context) {
        if (context.isSubclassOf(SUBCLASS)) {
            switch (code) {
                case 70:
                    // The table version needs no column, so it is taken before the column lookup
                    // that case 71 performs.
                    this.version = value;
                    return true;
                case 71:
                    final Column column = getColumn(context);
                    if (column == null) {
                        Debug.debug("No column for boolean cell %0:%1!", code, (value != 0));
                        return false;
                    }
                    // Boolean cells arrive as shorts, and any non-zero value counts as true.
                    column.addCell(Cell.ofBool(value != 0));
                    return true;
                default:
                    return false;
            }
        }
        return super.readShort(code, value, context);
    }

    @Override
    public boolean readInt(short code, int value, ParseContext context) {
        if (context.isSubclassOf(SUBCLASS)) {
            switch (code) {
                case 90:
                    // columns are created while their definitions are read
                    columns = new ArrayList<>();
                    return true;
                case 91:
                    this.numRows = value;
                    // The counter starts at -1 so that the first 92 group advances it to column 0.
                    context.putValue(CONTEXT_COLUMN_INDEX, new PlainCounter(-1));
                    return true;
                case 92:
                    final Column column = findColumn(context, true);
                    if (column == null) {
                        return false;
                    }
                    // Column.writeTo writes the type ordinal as code 92, and fromCode maps it back
                    // through VALUES, with Unknown when nothing matches; the new column is still
                    // empty, so no cells are reset.
                    column.setCellType(CellType.fromCode(value, CellType.Unknown));
                    return true;
                case 93:
                    final Column currentColumn = getColumn(context);
                    if (currentColumn == null) {
                        Debug.debug("No column for integer cell %0:%1!", code, (value != 0));
                        return false;
                    }
                    currentColumn.addCell(Cell.ofInt(value));
                    return true;
                default:
                    return false;
            }
        }
        return super.readInt(code, value, context);
    }

    @Override
    public boolean validate(ParseContext context) {
        // A missing or non-positive row count is derived from the longest column, e.g. columns of
        // 3 and 5 cells give 5, and the shorter one is then padded with two default cells.
        if (numRows <= 0) {
            numRows = 0;
            for (Column column : columns) {
                numRows = Math.max(numRows, column.size());
            }
        }
        // This also trims columns longer than a positive row count read from code 91.
        updateColumnSizes();
        return super.validate(context);
    }

    /**
     * Makes sure that all columns have exactly {@link #numRows} cells.
     */
    private void updateColumnSizes() {
        for (Column column : columns) {
            column.resize(numRows);
        }
    }

    @Override
    public void collectChildren(PreparationListener listener) {
        super.collectChildren(listener);
        // After this, every column has numRows cells, which the first-column row count in writeTo
        // depends on.
        updateColumnSizes();
    }

    @Override
    public void writeTo(TrackingWriter writer) {
        writeBase(writer);
        writer.writeShort(70, version);
        writer.writeInt(90, columns.size());    // number of columns
        // The row count written is the first column's length, which equals numRows only after the
        // columns have been resized; with no columns it is 0.
        writer.writeInt(91, columns.isEmpty()
                            ? 0
                            : columns.get(0).size());
        // The name follows the counts, matching the reader, which handles code 1 before any column
        // lookup.
        writer.writeString(1, getEntryName());
        for (Column column : columns) {
            column.writeTo(writer);
        }
    }

    /**
     * Sets a single cell.
     *
     * @param cell   The new cell, its type has to match the cell type of the column.
     * @param column The column index.
     * @param row    The row index.
     *
     * @throws IllegalArgumentException if the cell type does not match the cell type of the column.
     */
    public void setCell(Cell cell, int column, int row) {
        final Column col = columns.get(column);
        // Only an exact type match is accepted, e.g. an Integer cell put into a Double column
        // throws; a bad column index throws earlier, in the list lookup.
        if (col.getCellType() != cell.getType()) {
            throw new IllegalArgumentException(String.format("Mismatch of element cell type (%s) and column cell type (%s)!",
                                                             cell.getType(), col.getCellType()));
        }
        col.setCell(row, cell);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        return true;
    }

    @Override
    public Category getCategory() {
        return Category.Venial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return EntityType.DATA_TABLE;
    }

    public DataTable createEntity(Drawing drawing) {
        return null;
    }

    protected DataTable createTable(Drawing drawing) {
        return new DataTable(drawing);
    }

    @Override
    public void accept(DbVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getTypeName() {
        return "DATATABLE";
    }

    @Override
    public String getClassName() {
        return SUBCLASS;
    }

    public boolean isEditable(String propertyName) {
        return false;
    }

    // --------------------- Interface Array2D --------------------


    @Override
    public int columnCount() {
        return columns.size();
    }

    @Override
    public int rowCount() {
        return numRows;
    }

    @Override
    public void collectProperties(Consumer consumer) {
        super.collectProperties(consumer);
        // Each property carries the group code it is read from, here 70, 90 and 91.
        consumer.accept(PropertyFactory.create("DataTable#version", version, new int[]{70}));
        consumer.accept(PropertyFactory.create("DataTable#numColumns", columns.size(), new int[]{90}));
        consumer.accept(PropertyFactory.create("DataTable#numRows", numRows, new int[]{91}));
        consumer.accept(PropertyFactory.create("DataTable#content", "<html>" + buildHtml()));
        // Columns are numbered from 1 in their property labels.
        int i = 0;
        for (Column column : columns) {
            column.addProperties(consumer, ++i);
        }
    }

    @Override
    public Cell get(int col, int row) {
        // Column index comes first, then row, unlike setCell, which takes the cell, then column,
        // then row.
        return columns.get(col).getCell(row);
    }

    @Override
    public void set(Cell value, int col, int row) {
        columns.get(col).setCell(row, value);
    }

    public String buildHtml() {
        final StringBuilderSink sink = new StringBuilderSink();
        // The sink text is read only after the try block has closed the writer.
        try (final XmlWriter writer = new XmlWriter(sink, null, 2)) {
            writer.startElement("table", "border", 1);
            writer.startElement("tr");
            int i = 0;
            for (Column column : columns) {
                ++i;
                writer.startElement("th");
                final String columnName = column.getName();
                // An unnamed column is labelled by its 1-based position, e.g. the third becomes
                // "Column 3".
                writer.writeText(columnName.isEmpty() ? String.format("Column %d", i) : columnName);
                writer.emptyElement("br");
                writer.writeText("Type: " + column.getCellType());
                writer.endElement();
            }
            writer.endElement();
            // Handle cells show their owner's text, or an empty string for a null handle; other
            // cells use Objects.toString of their value.
            final Function<Handle, String> textProvider = handle -> (handle == null
                                                                     ? ""
                                                                     : handle.getOwner().toString());
            // Loops to rowCount(), so every column must hold at least numRows cells, which
            // setNumRows, validate and collectChildren ensure.
            for (int row = 0; row < rowCount(); ++row) {
                writer.startElement("tr");
                for (int col = 0; col < columnCount(); ++col) {
                    writer.startElement("td").writeText(get(col, row).toText(textProvider)).close();
                }
                writer.endElement();
            }
            writer.endElement();
        }
        return sink.getText();
    }

    @Override
    protected void collectHandles(CopyTarget.CopyVisitor copyVisitor) {
        super.collectHandles(copyVisitor);
        for (final Column column : columns) {
            // Only handle-typed columns are passed on, so the copy visitor learns of every object
            // these cells reference.
            if (column.getCellType().isHandle) {
                copyVisitor.addAllHandles(Lists.transform(column.cells, Cell::getHandle));
            }
        }
    }

    @Override
    protected DataTable createEmpty(Drawing drawing) {
        return createTable(drawing);
    }

    /**
     * Data tables are not looked up by name, so their names never clash.
     */
    @Override
    public boolean isClashingWith(String name) {
        return false;
    }

    public CopyTarget createEmptyCopy(Drawing drawing) {
        return createEntity(drawing);
    }

    public enum CellType {

        /**
         * Unknown has no Java type or default and a negative code; its cells write nothing and
         * only log a warning.
         */
        Unknown(null, null, -1) {
            @Override
            public void writeValue(TrackingWriter writer, Object value) {
                Debug.warn("Not sure if this happens!");
            }
        },
        /**
         * Each constant pairs a Java type, a default value and the group code used both to write
         * and to read its cells; value types reject null before writing.
         */
        Integer(java.lang.Integer.class, 0, 93) {
            @Override
            public void writeValue(TrackingWriter writer, Object value) {
                Objects.requireNonNull(value);
                writer.writeInteger(dxfCode, (java.lang.Integer) value);
            }
        },
        Double(java.lang.Double.class, 0d, 40) {
            @Override
            public void writeValue(TrackingWriter writer, Object value) {
                Objects.requireNonNull(value);
                writer.writeDouble(dxfCode, (java.lang.Double) value);
            }

            @Override
            int keyOf(Object value) {
                Objects.requireNonNull(value);
                return DoubleUtil.hash((double) value);
            }
        },
        CharPtr(String.class, "", 3) {
            @Override
            public void writeValue(TrackingWriter writer, Object value) {
                Objects.requireNonNull(value);
                writer.writeString(dxfCode, (String) value);
            }
        },
        Point(Point3.class, Point3.ORIGIN, 10) {
            @Override
            public void writeValue(TrackingWriter writer, Object value) {
                Objects.requireNonNull(value);
                writer.writePoint(dxfCode, (Point3) value);
            }
        },
        /**
         * The five handle types share Handle as Java type and null as default, pass null handles
         * through when writing, and differ only in group code, which BY_CODE uses to pick the type
         * when reading.
         */
        ObjectId(Handle.class, null, 331) {
            @Override
            public void writeValue(TrackingWriter writer, Object value) {
                writer.writeHandle(dxfCode, (Handle) value);
            }
        },
        HardOwnerId(Handle.class, null, 360) {
            @Override
            public void writeValue(TrackingWriter writer, Object value) {
                writer.writeHandle(dxfCode, (Handle) value);
            }
        },
        SoftOwnerId(Handle.class, null, 350) {
            @Override
            public void writeValue(TrackingWriter writer, Object value) {
                writer.writeHandle(dxfCode, (Handle) value);
            }
        },
        HardPtrId(Handle.class, null, 340) {
            @Override
            public void writeValue(TrackingWriter writer, Object value) {
                writer.writeHandle(dxfCode, (Handle) value);
            }
        },
        SoftPtrId(Handle.class, null, 330) {
            @Override
            public void writeValue(TrackingWriter writer, Object value) {
                writer.writeHandle(dxfCode, (Handle) value);
            }
        },
        Bool(java.lang.Boolean.class, false, 71) {
            @Override
            public void writeValue(TrackingWriter writer, Object value) {
                Objects.requireNonNull(value);
                writer.writeBool(dxfCode, (java.lang.Boolean) value);
            }
        },
        Vector(Vector3D.class, Vector3D.ZERO, 11) {
            @Override
            public void writeValue(TrackingWriter writer, Object value) {
                Objects.requireNonNull(value);
                writer.writeVector(dxfCode, (Vector3D) value);
            }
        };

        /// The Java type of the cell type.
        public final Class<?> javaType;

        /// Default value of the cell type.
        public final Object defaultValue;

        /// The dxf code of this cell type.
        public final short dxfCode;

        /// If set, the value in {@link Cell#value} is a handle. Otherwise, {@link Cell#value} has the type given
        /// in {@link #javaType}
        public final boolean isHandle;

        /**
         * Shared cell used to pad columns and to reset them when their type changes.
         */
        public final Cell defaultCell;

        /**
         * Ordered by ordinal, the same number that Column.writeTo writes as code 92; it must be
         * initialised before the static block below, which iterates it.
         */
        public static final ListLike<CellType> VALUES = ListLike.of(values());

        CellType(Class<?> type, Object defaultValue, int dxfCode) {
            this.javaType = type;
            this.defaultValue = defaultValue;
            this.dxfCode = (short) dxfCode;
            // Being a handle type is derived from the Java type, so exactly the five Handle-typed
            // constants count as handle types.
            this.isHandle = (type == Handle.class);
            this.defaultCell = new Cell(this, defaultValue);
        }

        abstract void writeValue(TrackingWriter writer, Object value);

        int keyOf(Object value) {
            // Null values, as in Unknown cells and null-handle cells, give key 0; Double overrides
            // this with DoubleUtil.hash.
            if (value == null) {
                return 0;
            }
            return value.hashCode();
        }

        /**
         * Translates a cell type code into the cell type.
         *
         * @param code         The cell type code.
         * @param defaultValue The default value to be returned in case there is no matching cell type.
         *
         * @return The cell type, or the default value.
         */
        public static CellType fromCode(int code, CellType defaultValue) {
            return ElementAccess.getOrDefault(VALUES, code, defaultValue);
        }

        public static final ReadOnlyMap<Short, CellType> BY_CODE;

        static {
            final Map<Short, CellType> map = new HashMap<>();
            for (final CellType cellType : VALUES) {
                // Only handle types are registered, so value codes such as 40 or 93 are absent and
                // Cell.ofHandle rejects them.
                if (cellType.isHandle) {
                    map.put(cellType.dxfCode, cellType);
                }
            }
            BY_CODE = ReadOnlyMap.of(map);
        }

    }

    public static final class Cell implements RecordWritable {

        /**
         * Typeless placeholder cell with a null value.
         */
        public static final Cell EMPTY = new Cell(CellType.Unknown, null);

        /**
         * Both fields are final, so a cell never changes; columns replace whole cells instead.
         */
        private final CellType  type;
        private final Object value;

        private Cell(CellType type, Object value) {
            this.type = type;
            this.value = value;
        }

        public CellType getType() {
            return type;
        }

        public Point3 asPoint() {
            if (type != CellType.Point) {
                throw new IllegalArgumentException(String.format("Cell type is %s and not Point!", type));
            }
            assert value != null;
            return (Point3) value;
        }

        public Handle getHandle() {
            if (!type.isHandle) {
                throw new IllegalArgumentException(String.format("Cell type is %s which does not have a handle value!", type));
            }
            // Returns null for null-handle cells and for placeholders still waiting for a copied
            // reference.
            return (Handle) value;
        }

        public Vector3D asVector() {
            if (type != CellType.Vector) {
                throw new IllegalArgumentException(String.format("Cell type is %s and not Vector!", type));
            }
            assert value != null;
            return (Vector3D) value;
        }

        public String toText(Function<Handle, String> handleProvider) {
            // The provider also receives null handles; for other types Objects.toString turns a
            // null value into the text "null".
            return type.isHandle
                    ? handleProvider.apply(getHandle())
                    : Objects.toString(value);
        }

        @Override
        public void prepare(PreparationListener listener) {

        }

        @Override
        public void writeTo(TrackingWriter writer) {
            // The type decides the group code and the writer method used for the value.
            type.writeValue(writer, value);
        }

        public static Cell ofInt(int value) {
            return new Cell(CellType.Integer, value);
        }

        public static Cell ofDouble(double value) {
            return new Cell(CellType.Double, value);
        }

        public static Cell ofString(String value) {
            return new Cell(CellType.CharPtr, value);
        }

        public static Cell ofPoint(Point3 value) {
            return new Cell(CellType.Point, value.copy());
        }

        public static Cell ofBool(boolean value) {
            return new Cell(CellType.Bool, value);
        }

        public static Cell ofVector(Vector3D value) {
            return new Cell(CellType.Vector, value.copy());
        }

        public static Cell ofHandle(short dxfCode, Handle handle) {
            // Example: code 350 yields SoftOwnerId, while a non-handle code such as 40 is not in
            // BY_CODE and throws.
            final CellType type = CellType.BY_CODE.get(dxfCode);
            if (type == null) {
                throw new UnexpectedGroupException("No handler for group code " + dxfCode);
            }
            return new Cell(type, handle);
        }

        public static Cell ofTypedHandle(CellType type, Handle handle) {
            if (!type.isHandle) {
                throw new IllegalArgumentException(String.format("Cannot read a handle to a %s cell!", type));
            }
            return new Cell(type, handle);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final Cell cell = (Cell) o;
            // Equal cells have the same type and equal values, and hashCode uses the same two
            // parts through keyOf, so the two methods agree.
            return type == cell.type &&
                   Objects.equals(value, cell.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, type.keyOf(value));
        }

        void addProperties(Consumer<Property> consumer, int column, int i) {
            // The caller numbers rows from 1; handle cells also pass the owner of the referenced
            // object.
            consumer.accept(PropertyFactory.createGroupedCoded(
                    de.torrino.i18n.Messages.format("DataTable#Cell#value", column, i),
                    value,
                    type.isHandle
                    ? Handle.ownerOf(getHandle())
                    : null,
                    new int[]{type.dxfCode}));
        }
    }

    // ======================================= Column =======================================


    public static class Column implements RecordWritable, ListLike {

        private String           name;
        private CellType         cellType;
        private PersistentList<Cell> cells;

        Column(String name, CellType cellType, PersistentList<Cell> cells) {
            this.name = name;
            this.cellType = cellType;
            // Every given cell must already have the column's type; the first mismatch throws
            // before the list is stored.
            cells.forEach(cell -> {
                if (cell.getType() != cellType) {
                    throw new IllegalArgumentException(String.format("Cells have to be of type %s, but at least one has type %s!", cellType, cell.getType()));
                }
            });
            this.cells = cells;
        }

        Column(String name, CellType cellType, int numRows) {
            this.name = name;
            this.cellType = cellType;
            this.cells = PersistentList.empty();
            // Filled with the type's default cell, so a new column has exactly numRows cells.
            for (int i = 0; i< numRows; ++i) {
                addCell(cellType.defaultCell);
            }
        }

        public Column(CellType cellType) {
            // Used while parsing: the column starts nameless and empty, and code 92 then sets its
            // real type.
            this("", cellType, PersistentList.empty());
        }

        Column(Column copyFrom, DatabaseSession session) {
            this.name = copyFrom.name;
            this.cellType = copyFrom.cellType;
            if (!cellType.isHandle) {
                // The column only ever replaces its list with the results of append, set and
                // removeAtNormalized, so sharing the source list leaves the source column
                // untouched.
                this.cells = copyFrom.cells;
            } else {
                final DatabaseSession.CreateMode createMode;
                // Hard owner handles create a separate copy, pointer and soft owner handles a
                // shared one, and ObjectId creates none.
                switch(cellType) {
                    case HardOwnerId:
                        createMode = DatabaseSession.CreateMode.SeparateCreate;
                        break;
                    case HardPtrId:
                    case SoftOwnerId:
                    case SoftPtrId:
                        createMode = DatabaseSession.CreateMode.SharedCreate;
                        break;
                    default:
                        createMode = DatabaseSession.CreateMode.DontCreate;
                }
                this.cells = PersistentList.empty();
                for (int i = 0; i<copyFrom.size(); ++i) {
                    final Cell cell = copyFrom.getCell(i);
                    final Handle handle = cell.getHandle();
                    if (handle == null) {
                        this.cells = this.cells.append(cell);
                    } else {
                        // References into the session's drawing are kept as they are; only
                        // references into another drawing are remapped.
                        if (handle.getDocument() == session.getDrawing()) {
                            this.cells = this.cells.append(cell);
                        } else {
                            // placeholder, replaced when the referenced object is copied
                            final int index = i;
                            // A null-handle cell holds this index until the session reports the
                            // new handle h2 through the callback.
                            this.cells = this.cells.append(new Cell(cellType, null));
                            session.copyReference(handle, createMode, (h1, h2) -> cells = cells.set(index, new Cell(cellType, h2)));
                        }
                    }
                }
            }
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public CellType getCellType() {
            return cellType;
        }

        public void setCellType(CellType cellType) {
            if (cellType != this.cellType) {
                changeCellType(cellType);
            }
        }

        void changeCellType(CellType newType) {
            this.cellType = newType;
            // Every existing value is replaced by the new type's default, e.g. three Integer cells
            // become three Double cells of 0.0, and the row count stays the same.
            for (int row=size()-1; row >= 0; --row) {
                cells = cells.set(row, newType.defaultCell);
            }
        }

        void resize(int newSize) {
            final int diff = newSize - cells.size();
            // Example: 5 cells and newSize 3 give diff -2 and two removals at normalized index -1;
            // newSize 7 gives two appended default cells; equal sizes do nothing.
            switch(Signum.of(diff)) {
                case Negative:
                    int i = diff;
                    while (i++ < 0) {
                        cells = cells.removeAtNormalized(-1);
                    }
                    break;
                case Positive:
                    i = diff;
                    while (i-- > 0) {
                        cells = cells.append(cellType.defaultCell);
                    }
                    break;
                default:
                    break;
            }
        }

        public void addCell(Cell cell) {
            // Keeps every cell in the column the same type as the column.
            if (cell.getType() != cellType) {
                throw new IllegalArgumentException(String.format("This column has cell type %s, but cell has %s!", cellType, cell.getType()));
            }
            this.cells = this.cells.append(cell);
        }

        public void setCell(int index, Cell newValue) {
            if (newValue.getType() != cellType) {
                throw new IllegalArgumentException(String.format("This column has cell type %s, but cell has %s!", cellType, newValue.getType()));
            }
            this.cells = this.cells.set(index, newValue);
        }

        @Override
        public int size() {
            return cells.size();
        }

        public Cell getCell(int index) {
            return cells.get(index);
        }

        @Override
        public void prepare(PreparationListener listener) {

        }

        // --------------------- Interface RecordWritable --------------------

        @Override
        public void writeTo(TrackingWriter writer) {
            // Writes the ordinal, which the reader maps back through CellType.fromCode, then the
            // name, then each cell with its own group code.
            writer.writeInt(92, cellType.ordinal());
            writer.writeString(2, name);
            for (Cell cell : cells) {
                cell.writeTo(writer);
            }
        }

        void addProperties(Consumer<Property> consumer, int column) {
            consumer.accept(PropertyFactory.createRawCoded(
                    de.torrino.i18n.Messages.format("DataTable#Column#cellType", column),
                    cellType,
                    92));
            consumer.accept(PropertyFactory.createRawCoded(
                    de.torrino.i18n.Messages.format("DataTable#Column#name", column),
                    name,
                    2));
            // Cells are numbered from 1 within the column.
            int i = 0;
            for (Cell cell : cells) {
                cell.addProperties(consumer, column, ++i);
            }
        }

        // --------------------- Interface ListLike --------------------

        @Override
        public Object get(int i) {
            // Untyped ListLike access returns the Cell at that index.
            return getCell(i);
        }
    }

    /// The dxf name of this class.
    private static final String SUBCLASS = "AcDbDataTable";

    /// Context key of the counter for the column currently being read.
    private static final String CONTEXT_COLUMN_INDEX = "AcDataTable#column";

}
