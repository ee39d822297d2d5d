/*
 * Reads and writes a TABLEFORMAT group-code section and copies itself through a DatabaseSession.
 * During reading it acts as a reader handler. Some codes push nested readers onto the reader
 * stack: the content format, a margin map and each cell line. Code 309 with TABLEFORMAT_END pops
 * it, and codes it does not claim go to the CellFormat superclass. writeTo emits the same section,
 * but writes the detailed block only under the condition checked there.
 */
package unnamed;

import de.torrino.cad.DocumentVersion;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.CopyTarget;
import de.torrino.util.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.function.Function;

/**
 * Cell style of a table format.
 */
public class TableFormat extends CellFormat implements ReaderHandler {
    private String styleName;
    private TableDataKind kind;
    private boolean formatEnabled;
    /**
     * Created eagerly, so it is never null and reading can push it on CONTENTFORMAT_BEGIN.
     */
    private CellFormat contentFormat = new CellFormat();
    /**
     * Null until code 171 carries a non-zero value or ensureCellStyleMap is called.
     */
    private CellMargin cellStyleMap;
    /**
     * Starts as a LinkedList; code 94 replaces it with an ArrayList presized to no more than 1024.
     */
    private Collection<CellLineType> cells;
    private AciColor tableStyle;
    private Iterables<ColumnLayout> borderStyle = ColumnLayout.flowSet;
    private Iterables<CellOverride> contentOverrides = CellOverride.all;

    public TableFormat(TableDataKind kind, String name) {
        this.kind = kind;
        styleName = name;
        cells = new LinkedList<>();
    }

    /**
     * Deep copy: the content format, the margin map and every cell are copied through the session,
     * while contentOverrides and tableStyle are shared by reference.
     */
    public TableFormat(TableFormat other, DatabaseSession session) {
        super(other, session);
        kind = other.kind;
        styleName = other.styleName;
        formatEnabled = other.formatEnabled;
        contentFormat = new CellFormat(other.contentFormat, session);
        if (other.cellStyleMap != null)
            cellStyleMap = new CellMargin(other.cellStyleMap);
        // An empty source gets a fresh list, so the two formats never share one.
        if (other.cells.isEmpty())
            this.cells = new LinkedList<>();
        else
            this.cells = Lists.mapAll(other.cells, new Function<CellLineType, CellLineType>() {
                @Override
                public CellLineType apply(CellLineType cell) {
                    return new CellLineType(cell, session);
                }
            });
        this.contentOverrides = other.contentOverrides;
        this.tableStyle = other.getTableStyle();
    }

    /**
     * Overwrites this format in place. Unlike the copy constructor it clears cellStyleMap when the
     * source has none, so no old map survives, and it copies non-empty cell lists into an
     * ArrayList.
     */
    public void copyFrom(TableFormat other, DatabaseSession session) {
        super.copyFrom(other, session);
        kind = other.kind;
        styleName = other.styleName;
        formatEnabled = other.formatEnabled;
        contentFormat = new CellFormat(other.contentFormat, session);
        if (other.cellStyleMap != null)
            cellStyleMap = new CellMargin(other.cellStyleMap);
        else
            cellStyleMap = null;
        if (other.cells.isEmpty())
            this.cells = new LinkedList<>();
        else {
            this.cells = new ArrayList<>(other.cells.size());
            for (CellLineType cellLineType : other.cells)
                this.cells.add(new CellLineType(cellLineType, session));
        }
        this.contentOverrides = other.contentOverrides;
        this.tableStyle = other.getTableStyle();
    }

    @Override
    public void visitCopy(CopyTarget.CopyVisitor visitor) {
        contentFormat.visitCopy(visitor);
        cells.forEach(it -> it.collectHandles(visitor));
    }

    @Override
    public TableFormat copy(DatabaseSession session) {
        return new TableFormat(this, session);
    }

    /**
     * Code 170 sets formatEnabled from any non-zero value. Code 171 with a non-zero value starts a
     * new margin map and pushes it so the following groups go to it, while zero leaves the current
     * map.
     */
    @Override
    public boolean readShort(short code, short value, ParseContext context) {
        switch (code) {
            case 170:
                formatEnabled = value != 0;
                return true;
            case 171:
                if (value != 0) {
                    cellStyleMap = new CellMargin();
                    ReaderStacks.pushReader(context, cellStyleMap);
                }
                return true;
        }
        return super.readShort(code, value, context);
    }

    @Override
    public boolean readInt(short code, int value, ParseContext context) {
        switch (code) {
            case 90:
                // Code 90 is claimed only when it equals the kind's ordinal; a mismatch returns
                // false.
                return value == kind.ordinal();
            case 94:
                // Replaces the cell list, so cells added by code 95 before it are dropped; the
                // capacity is capped at 1024 whatever the count.
                cells = new ArrayList<>(Math.min(value, 1024));
                return true;
            case 95: {
                // Each code 95 builds a cell for the edge decoded from the value, appends it and
                // makes it the active reader.
                CellLineType cell = new CellLineType(context.getDatabase(), TableEdge.fromInt(value));
                cells.add(cell);
                ReaderStacks.pushReader(context, cell);
                return true;
            }
        }
        return super.readInt(code, value, context);
    }

    @Override
    public boolean readString(short code, String value, ParseContext context) {
        switch (code) {
            case 300:
                // Only the value CONTENTFORMAT is claimed; other code 300 values return false
                // without reaching the superclass.
                return "CONTENTFORMAT".equals(value);
            case 1:
                if ("CONTENTFORMAT_BEGIN".equals(value)) {
                    ReaderStacks.pushReader(context, contentFormat);
                    return true;
                }
                break;
            case 309:
                if (value.equals("TABLEFORMAT_END")) {
                    ReaderStacks.popReader(context);
                    return true;
                }
                break;
        }
        return super.readString(code, value, context);
    }

    @Override
    public void collectChildren(PreparationListener listener) {
        super.collectChildren(listener);
        contentFormat.collectChildren(listener);
        if (cellStyleMap != null)
            cellStyleMap.collectChildren(listener);
    }

    @Override
    public void writeTo(TrackingWriter writer) {
        writer.writeString(300, getStyleName());

        writer.writeString(1, "TABLEFORMAT_BEGIN");
        writer.writeInt(90, kind.ordinal());
        writer.writeBoolean(170, formatEnabled);
        // The detailed block is written when formatEnabled is true, or for a CELLSTYLEMAP entity
        // written for a version before V2004. Otherwise only the end marker follows, so a disabled
        // format written for V2004 emits just codes 300, 1, 90, 170 and 309.
        if (formatEnabled || (writer.getEntityName().equals("CELLSTYLEMAP") && !writer.getVersion().isAtLeast(DocumentVersion.V2004)))
        {
            writer.writeFlags(91, getScaleOverrides());
            writer.writeInt(92, getAlignment().getCode());
            writer.writeShort(62, getFontStyle().getShortIndex());
            writer.writeInt(93, getBorder().ordinal());
            contentFormat.writeTo(writer);
            // The 171 flag tells a reader whether margin map groups follow, matching how readShort
            // handles code 171.
            if (cellStyleMap == null) {
                writer.writeBoolean(171, false);
            } else {
                writer.writeBoolean(171, true);
                cellStyleMap.writeTo(writer);
            }
            // The count under 94 comes before the cells, mirroring readInt, where 94 resets the
            // list before cells arrive.
            writer.writeInt(94, cells.size());
            for (CellLineType cell : cells)
                cell.writeTo(writer);
        }
        writer.writeString(309, "TABLEFORMAT_END");
    }

    public TableDataKind getKind() {
        return kind;
    }

    public void setKind(TableDataKind kind) {
        this.kind = kind;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setFormatEnabled(boolean formatEnabled) {
        this.formatEnabled = formatEnabled;
    }

    public CellFormat getContentFormat() {
        return contentFormat;
    }

    public CellMargin getCellStyleMap() {
        return cellStyleMap;
    }

    /**
     * Creates the margin map on first use and returns the same instance afterwards.
     */
    public CellMargin ensureCellStyleMap() {
        if (cellStyleMap == null)
            cellStyleMap = new CellMargin();
        return cellStyleMap;
    }

    /**
     * Returns the live collection, so changes affect what writeTo emits.
     */
    public Collection<CellLineType> getCells() {
        return cells;
    }

    public void setContentOverrides(Iterables<CellOverride> contentOverrides) {
        this.contentOverrides = contentOverrides;
    }

    public AciColor getTableStyle() {
        return tableStyle;
    }

    public void setTableStyle(AciColor tableStyle) {
        this.tableStyle = tableStyle;
    }

    public void setBorderStyle(Iterables<ColumnLayout> borderStyle) {
        this.borderStyle = borderStyle;
    }
}
