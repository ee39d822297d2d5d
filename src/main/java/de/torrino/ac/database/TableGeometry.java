/*
 * A TABLEGEOMETRY DXF object holds a grid of cells, rows by columns; each cell has a color index,
 * a height, a width, a text style handle and a list of borders. While reading, groups 90 and 91
 * resize the grid, and group 92 stores a cell counter set to -1 in the ParseContext. Each later
 * cell group uses that counter to find its cell: the row is the counter divided by the column
 * count and the column is the remainder. Group 93 moves the counter on. Within a cell, group 10
 * starts a new border and the other border groups go to the last one. Writing emits the counts and
 * then every cell with its borders, and copying maps each cell to a new Cell through the
 * DatabaseSession.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.List;

import unnamed.Counter;
import unnamed.Lists;
import unnamed.PlainCounter;
import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.Readable2DArray;
import unnamed.ReaderNode;
import unnamed.TrackingWriter;
import unnamed.Vector3D;
import unnamed.Grid;

public class TableGeometry extends DxfObject {
    /**
     * A border holds two points, a minimum width and height, two offsets and an int of flags. They
     * are read from groups 10/20/30, 11/21/31, 43 to 46 and 95, and writeTo puts them out in that
     * order.
     */
    public static class CellBorder implements ReaderNode {
        private Vector3D firstPoint;
        private Vector3D secondPoint;
        private double minWidth;
        private double minHeight;
        private double offsetX;
        private double offsetY;
        private int borderFlags;

        public CellBorder() {
            // Both points start at Vector3D.ZERO, so each coordinate group can update a point on
            // its own.
            firstPoint = Vector3D.ZERO;
            secondPoint = Vector3D.ZERO;
        }

        /**
         * Copy constructor used when a Cell is copied. The point fields are assigned from the
         * source, not rebuilt.
         */
        CellBorder(final CellBorder src) {
            this.firstPoint = src.firstPoint;
            this.secondPoint = src.secondPoint;
            this.minWidth = src.minWidth;
            this.minHeight = src.minHeight;
            this.offsetX = src.offsetX;
            this.offsetY = src.offsetY;
            this.borderFlags = src.borderFlags;
        }

        public CellBorder(final Vector3D firstPoint, final Vector3D secondPoint,
                          final double minWidth, final double minHeight,
                          final double offsetX, final double offsetY, final int borderFlags) {
            this.firstPoint = firstPoint.toImmutable();
            this.secondPoint = secondPoint.toImmutable();
            this.minWidth = minWidth;
            this.minHeight = minHeight;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.borderFlags = borderFlags;
        }

        @Override
        public boolean readDouble(final short code, final double value, final ParseContext context) {
            switch (code) {
            case 10:
            case 20:
            case 30:
                // Each of codes 10, 20 and 30 replaces one coordinate through
                // AxisScaling.withCoordinate, and the result takes the place of the old point.
                firstPoint = AxisScaling.withCoordinate(firstPoint, code, value);
                return true;
            case 11:
            case 21:
            case 31:
                secondPoint = AxisScaling.withCoordinate(secondPoint, code, value);
                return true;
            case 43:
                minWidth = value;
                return true;
            case 44:
                minHeight = value;
                return true;
            case 45:
                offsetX = value;
                return true;
            case 46:
                offsetY = value;
                return true;
            }
            // Codes this border does not know return false, so the caller can offer them
            // elsewhere.
            return false;
        }

        @Override
        public boolean readShort(final short code, final short value, final ParseContext context) {
            return false;
        }

        @Override
        public boolean readInt(final short code, final int value, final ParseContext context) {
            if (code == 95) {
                borderFlags = value;
                return true;
            }
            return false;
        }

        @Override
        public boolean readLong(final short code, final long value, final ParseContext context) {
            return false;
        }

        @Override
        public boolean readString(final short code, final String value, final ParseContext context) {
            return false;
        }

        @Override
        public boolean readBytes(final short code, final byte[] value, final ParseContext context) {
            return false;
        }

        @Override
        public boolean readObject(final ParseContext context) {
            return false;
        }

        @Override
        public void collectChildren(final PreparationListener listener) {

        }

        @Override
        public void writeTo(final TrackingWriter writer) {
            writer.writePoint(10, firstPoint);
            writer.writePoint(11, secondPoint);
            writer.writeDouble(43, minWidth);
            writer.writeDouble(44, minHeight);
            writer.writeDouble(45, offsetX);
            writer.writeDouble(46, offsetY);
            writer.writeInt(95, borderFlags);
        }
    }

    /**
     * An inner class rather than a static one, so setTextStyle can reach the drawing of the
     * enclosing geometry.
     */
    public class Cell implements ReaderNode {
        private int colorIndex;
        private double height;
        private double width;
        private Handle textStyle;
        private List<CellBorder> borders;

        public Cell() {
            // The color index defaults to 7, and the border list starts sized for one entry.
            colorIndex = 7;
            borders = new ArrayList<>(1);
        }

        Cell(final Cell src, final DatabaseSession session) {
            this.colorIndex = src.colorIndex;
            this.height = src.height;
            this.width = src.width;
            // A null text style stays null. Otherwise the session copies the reference in
            // SharedCreate mode and sets textStyle through its callback.
            if (src.textStyle != null) {
                session.copyReference(src.textStyle, DatabaseSession.CreateMode.SharedCreate,
                    (handle, value) -> this.textStyle = value);
            }
            // Each border is duplicated with the copy constructor, so the new cell gets its own
            // border list.
            borders = Lists.map(src.borders, CellBorder::new);
        }

        public void collectHandles(final CopyTarget.CopyVisitor visitor) {
            // The handle added here may be null when no text style is set.
            visitor.add(this.textStyle);
        }

        @Override
        public boolean readDouble(final short code, final double value, final ParseContext context) {
            switch (code) {
            case 10:
            case 11:
            case 20:
            case 21:
            case 30:
            case 31:
            case 43:
            case 44:
            case 45:
            case 46:
                final CellBorder border;
                // Group 10 always opens a new border at the end of the list; every other border
                // group needs an existing border and goes to the last one. For example, 10, 20, 30
                // and 43 fill one border, and the next 10 starts another.
                if (code == 10) {
                    border = new CellBorder();
                    borders.add(border);
                } else if (borders.isEmpty()) {
                    // Any border group other than 10 that arrives while this cell has no border is
                    // rejected.
                    throw new UnexpectedGroupException("Incorrect TABLEGEOMETRY group order!");
                } else {
                    border = borders.get(borders.size()-1);
                }
                return border.readDouble(code, value, context);
            case 40:
                height = value;
                return true;
            case 41:
                width = value;
                return true;
            }
            return false;
        }

        @Override
        public boolean readInt(final short code, final int value, final ParseContext context) {
            switch (code) {
            case 93:
                colorIndex = value;
                return true;
            case 94:
                // Group 94 holds the border count. The value itself is not kept; the list is
                // emptied so the borders that follow fill it.
                borders = new ArrayList<>();
                return true;
            case 95:
                // Group 95 belongs to the last border read, so at least one border must already
                // exist.
                if (borders.isEmpty()) {
                    throw new UnexpectedGroupException("Incorrect TABLEGEOMETRY group order!");
                }
                return borders.get(borders.size()-1).readInt(code, value, context);
            }
            return false;
        }

        @Override
        public boolean readString(final short code, final String value, final ParseContext context) {
            if (code == 330) {
                // The handle is resolved through the context, and textStyle is set when the
                // callback runs.
                context.resolveHandle(Handle.parseHandle(value), handle -> textStyle = handle);
                return true;
            }
            return false;
        }

        @Override
        public boolean readShort(final short code, final short value, final ParseContext context) {
            return false;
        }

        @Override
        public boolean readLong(final short code, final long value, final ParseContext context) {
            return false;
        }

        @Override
        public boolean readBytes(final short code, final byte[] value, final ParseContext context) {
            return false;
        }

        @Override
        public boolean readObject(final ParseContext context) {
            return true;
        }

        @Override
        public void collectChildren(final PreparationListener listener) {
            for (final CellBorder border : borders) {
                border.collectChildren(listener);
            }
        }

        @Override
        public void writeTo(final TrackingWriter writer) {
            // The order matches the reader: 93 comes first because the geometry uses it to start
            // the next cell, then 94 gives the border count before the borders.
            writer.writeInt(93, colorIndex);
            writer.writeDouble(40, height);
            writer.writeDouble(41, width);
            writer.writeHandle(330, textStyle);
            writer.writeInt(94, borders.size());
            for (final CellBorder border : borders) {
                border.writeTo(writer);
            }
        }

        public void setColorIndex(final int colorIndex) {
            this.colorIndex = colorIndex;
        }

        public void setHeight(final double height) {
            this.height = height;
        }

        public void setWidth(final double width) {
            this.width = width;
        }

        public Handle getTextStyle() {
            return textStyle;
        }

        public void setTextStyle(final Handle textStyle) {
            if (textStyle != null) {
                // A non-null style must belong to this geometry's drawing; assertDrawing checks
                // the style's owner against it.
                CopyTarget.assertDrawing(TableGeometry.this.getDrawing(), textStyle.getOwner());
            }
            this.textStyle = textStyle;
        }

        public List<CellBorder> getBorders() {
            // Returns the live list, so changes to it show up in what writeTo emits.
            return borders;
        }
    }

    /**
     * The grid is replaced as a whole by resize, by read groups 90 and 91, and by copyFrom.
     */
    private Grid<Cell> cells;

    public TableGeometry(final Drawing drawing) {
        // The default geometry is one row by one column.
        this(drawing, 1, 1);
    }

    public TableGeometry(final Drawing drawing, final int rows, final int columns) {
        super(drawing);
        cells = new Grid<>(rows, columns);
        // Every position gets its own new Cell, so no two positions share one.
        cells.fill((row, column) -> new Cell());
    }

    @Override
    protected void copyFrom(final CopyTarget src, final DatabaseSession session) {
        super.copyFrom(src, session);
        // Every source cell is mapped to a new Cell built with the session, which also copies its
        // text style reference.
        cells = ((TableGeometry) src).cells.map(cell -> new Cell(cell, session));
    }

    @Override
    protected void collectHandles(final CopyTarget.CopyVisitor visitor) {
        super.collectHandles(visitor);
        cells.allCells()
            .forEach(cell -> cell.collectHandles(visitor));
    }

    @Override
    protected boolean needsClassEntry(final DocumentVersion version) {
        return true;
    }

    @Override
    public Iterables<ObjectCapability> getCapabilities() {
        return ObjectCapability.CLONE_PROXY;
    }

    @Override
    public Category getCategory() {
        return Category.Venial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return EntityType.all;
    }

    public TableGeometry createTable(final Drawing drawing) {
        return null;
    }

    protected TableGeometry newTable(final Drawing drawing) {
        return new TableGeometry(drawing);
    }

    @Override
    public void accept(final DbVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getTypeName() {
        return "TABLEGEOMETRY";
    }

    @Override
    public String getClassName() {
        return "AcDbTableGeometry";
    }

    @Override
    public boolean readInt(final short code, final int value, final ParseContext context) {
        // Groups are handled here only inside the AcDbTableGeometry subclass section; elsewhere
        // they go to the superclass.
        if (context.isSubclass("AcDbTableGeometry")) {
            switch (code) {
            case 90:
                // A negative count is rejected before the grid is touched.
                if (value < 0) {
                    throw new UnexpectedGroupException("Invalid TABLEGEOMETRY row count!");
                }
                // The column count is taken from the current grid, so groups 90 and 91 can come in
                // either order. Positions the filler supplies get fresh cells.
                cells = cells.resize(value, cells.columnCount(), (row, column) -> new Cell());
                return true;
            case 91:
                if (value < 0) {
                    throw new UnexpectedGroupException("Invalid TABLEGEOMETRY column count!");
                }
                cells = cells.resize(cells.rowCount(), value, (row, column) -> new Cell());
                return true;
            case 92:
                // The stated cell total is compared with rows times columns only while debugging,
                // and a mismatch is only warned about.
                if (Debug.isDebugging()) {
                    if (value != cells.rowCount() * cells.columnCount()) {
                        Debug.warn("äcells (%0) != #rows (%1) * #coluns (%2)",
                            value, cells.rowCount(), cells.columnCount());
                    }
                }
                // The counter starts at -1 so that the first 93 moves it to 0, the first cell. Any
                // cell group read while no counter is stored in the context is rejected.
                context.store("AcTableGeometry#CELLINDEXER", new PlainCounter(-1));
                return true;
            case 93:
            case 94:
            case 95:
                final Counter cell = context.get("AcTableGeometry#CELLINDEXER", Counter.class);
                if (cell == null) {
                    throw new UnexpectedGroupException("Incorrect TABLEGEOMETRY group order!");
                }
                // group 93 starts the next cell
                if (code == 93) {
                    // Groups 94 and 95 stay with the current cell; only 93 moves on to the next
                    // one.
                    cell.increment();
                }
                // For example, with 3 columns a counter of 4 gives row 4 / 3 = 1 and column 4 % 3
                // = 1.
                return cells.get(
                    cell.get() / cells.columnCount(),
                    cell.get() % cells.columnCount())
                    .readInt(code, value, context);
            }
        }
        return super.readInt(code, value, context);
    }

    @Override
    public boolean readDouble(final short code, final double value, final ParseContext context) {
        if (context.isSubclass("AcDbTableGeometry")) {
            switch (code) {
            case 10:
            case 11:
            case 20:
            case 21:
            case 30:
            case 31:
            case 40:
            case 41:
            case 43:
            case 44:
            case 45:
            case 46:
                // Double groups go to the current cell without moving the counter. The cell then
                // sends them to its own fields or to its borders.
                Counter cell = context.get("AcTableGeometry#CELLINDEXER", Counter.class);
                if (cell == null) {
                    throw new UnexpectedGroupException("Incorrect TABLEGEOMETRY group order!");
                }
                return cells.get(
                    cell.get() / cells.columnCount(),
                    cell.get() % cells.columnCount())
                    .readDouble(code, value, context);
            }
        }
        return super.readDouble(code, value, context);
    }

    @Override
    public boolean readString(final short code, final String value, final ParseContext context) {
        if (context.isSubclass("AcDbTableGeometry")
            && code == 330) {
            final Counter cell = context.get("AcTableGeometry#CELLINDEXER", Counter.class);
            if (cell == null) {
                throw new UnexpectedGroupException("Incorrect TABLEGEOMETRY group order!");
            }
            return cells.get(
                cell.get() / cells.columnCount(),
                cell.get() % cells.columnCount())
                .readString(code, value, context);
        }
        return super.readString(code, value, context);
    }

    @Override
    public boolean validate(final ParseContext context) {
        // Each cell gets its readObject step before the superclass validation, and the results are
        // not used.
        for (final Cell cell : cells.allCells()) {
            cell.readObject(context);
        }
        return super.validate(context);
    }

    @Override
    public void collectChildren(final PreparationListener listener) {
        for (final Cell cell : cells.allCells()) {
            cell.collectChildren(listener);
        }
        super.collectChildren(listener);
    }

    @Override
    public void writeData(final TrackingWriter writer) {
        // The row and column counts come before the total and the cells, so a reader has sized the
        // grid before its counter is set up.
        writeDxf(writer);
        writer.writeInt(90, cells.rowCount());
        writer.writeInt(91, cells.columnCount());
        // For example, 2 rows by 3 columns writes 6.
        writer.writeInt(92, cells.rowCount() * cells.columnCount());
        for (Cell cell : cells.allCells()) {
            cell.writeTo(writer);
        }
    }

    public Readable2DArray<Cell> getCells() {
        // Returns the grid itself under the Readable2DArray type.
        return cells;
    }

    @Override
    protected CopyTarget createEmpty(final Drawing drawing) {
        return newTable(drawing);
    }

    @Override
    public CopyTarget createFromDocument(final Drawing drawing) {
        return createTable(drawing);
    }

    public void resize(final int rows, final int columns) {
        // Nothing changes when the size already matches, so the existing grid stays in place.
        // Otherwise a resized grid replaces it, and the filler supplies fresh Cell objects.
        if (cells.rowCount() != rows || cells.columnCount() != columns) {
            this.cells = cells.resize(rows, columns, (i, j) -> new Cell());
        }
    }
}
