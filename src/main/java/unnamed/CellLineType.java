/*
 * Holds the grid-line format of a set of table edges: override flags, line spacing, color, line
 * weight, a linetype reference, a snap flag and a spacing value. Values arrive one group code at a
 * time through the read methods between the GRIDFORMAT markers. writeTo emits the same codes in a
 * fixed order so they can be read back. visit builds a copy for another database session, in which
 * the linetype reference is re-resolved through that session.
 */
package unnamed;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.DimStyleVisitor;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.TextStyle;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

public class CellLineType implements DimStyleVisitor<CellLineType>,ReaderHandler {
    private Iterables<TableEdge> gridFlags;
    private Iterables<OverrideFlag> gridStyle;
    private LineSpacing gridType;
    private AciColor gridColor;
    private int gridLineWeight;
    private TextStyle linetype;
    private boolean snapToGrid;
    private double gridSpacing;


    /**
     * Starts from defaults: every flag in OverrideFlag.flagSet, single spacing, BY_BLOCK color, no
     * linetype, line weight 0 and snapping off. Only Imperial and Metric set a spacing; any other
     * unit value leaves gridSpacing at 0.0.
     */
    public CellLineType(Drawing document, Iterables<TableEdge> edges) {
        this.gridFlags = edges;
        gridStyle = OverrideFlag.flagSet;
        gridType = LineSpacing.Single;

        gridColor = AciColor.BY_BLOCK;
        linetype = null;

        // default grid spacing depends on the drawing's unit system
        switch (document.getEffectiveSettings().getUnits()) {
        case Imperial:
            gridSpacing = 0.01;
            break;
        case Metric:
            gridSpacing = 1.125;
            break;
        }
    }

    /**
     * Copy used by visit. The edge and flag sets are assigned by reference, not duplicated. The
     * linetype is mapped through session.copyReference in SharedCreate mode; if the resulting
     * object is not a TextStyle, a warning is logged and the copy's linetype stays null.
     */
    protected CellLineType(CellLineType that, DatabaseSession session) {
        this.gridFlags = that.gridFlags;
        this.gridStyle = that.gridStyle;
        this.gridType = that.gridType;
        this.gridColor = that.gridColor;
        this.gridLineWeight = that.gridLineWeight;
        if (that.linetype != null)
            session.copyReference(that.linetype.getHandle(), DatabaseSession.CreateMode.SharedCreate, (w, e) -> {
                TextStyle style = e.getObject(TextStyle.class);
                if (style == null)
                    Debug.warn("Not a linetype: %0", CopyTarget.describe(e.getObject()));
                else
                    this.linetype = style;
            });
        this.snapToGrid = that.snapToGrid;
        this.gridSpacing = that.gridSpacing;

    }

    /**
     * Reports the linetype so that a copy driven by the CopyVisitor brings the referenced object
     * along.
     */
    public void collectHandles(CopyTarget.CopyVisitor visitor) {
        visitor.addObject(linetype);
    }

    @Override
    public CellLineType visit(DatabaseSession session) {
        return new CellLineType(this,session);
    }

    @Override
    public void readChild(ParseContext q, ReaderHandler w) {

    }

    @Override
    public boolean readDouble(short code, double value, ParseContext q) {
        // Only code 40, the spacing, is claimed; false reports the code as not handled here.
        switch (code) {
        case 40:
            gridSpacing = value;
            return true;
        default:
            return false;
        }
    }

    @Override
    public boolean readShort(short code, short value, ParseContext q) {
        switch (code) {
        case 62:
            // Decoded with ofIndexAlt, the counterpart of the getShortIndex call in writeTo.
            gridColor = AciColor.ofIndexAlt(value);
            return true;
        default:
            return false;
        }
    }

    @Override
    public boolean readInt(short code, int iValue, ParseContext q) {
        switch (code) {
        case 90:
            gridStyle = OverrideFlag.fromValue(iValue);
            return true;
        case 91:
            gridType = LineSpacing.fromValue(iValue);


            return true;
        case 92:
            gridLineWeight = iValue;
            return true;
        case 93:
            // Any nonzero value counts as true; writeTo emits exactly 1 or 0.
            snapToGrid = iValue != 0;
            return true;
        default:
            return false;
        }
    }

    @Override
    public boolean readLong(short code, long lValue, ParseContext q) {
        return false;
    }

    @Override
    public boolean readString(short code, String value, ParseContext q) {
        // Codes 1 and 302 are accepted only with their exact marker text; any other text breaks
        // out and returns false.
        switch (code) {
        case 1:
            if ("GRIDFORMAT_BEGIN".equals(value))
                return true;
            break;
        case 302:
            if ("GRIDFORMAT".equals(value))
                return true;
            break;
        case 309:
            if ("GRIDFORMAT_END".equals(value)) {
                // The end marker closes the block, so this handler pops itself off the reader
                // stack.
                ReaderStacks.popReader(q);
                return true;
            }
            break;
        case 340: {
            Long linetypeId = Handle.parseHandle(value);
            // A zero handle means no linetype and is skipped. Otherwise the handle is resolved
            // through the parse context, and a result that is not a TextStyle leaves the current
            // linetype unchanged.
            if (linetypeId != 0)
                q.resolveHandle(linetypeId, (e) -> {
                    TextStyle linetype = e.getObject(TextStyle.class);
                    if (linetype != null)
                        this.linetype = linetype;
                });
            return true;
        }
        default:
            break;
        }
        return false;
    }

    @Override
    public boolean readBytes(short code, byte[] buffer, ParseContext q) {
        return false;
    }

    @Override
    public boolean readObject(ParseContext q) {
        return false;
    }

    @Override
    public void collectChildren(PreparationListener listener) {

    }

    @Override
    public void writeTo(TrackingWriter t) {
        // Order is edges, markers, values, end marker; 309 has to stay last because reading it is
        // what pops the handler.
        t.write(95, gridFlags);
        t.write(302, "GRIDFORMAT");
        t.write(1, "GRIDFORMAT_BEGIN");
        t.write(90, gridStyle);
        // The spacing enum is written as its numeric value and read back under code 91 through
        // LineSpacing.fromValue.
        t.writeInt(91, gridType.getSpacing());
        t.write(62, gridColor.getShortIndex());
        t.writeInt(92, gridLineWeight);
        t.write(340, linetype);
        t.writeInt(93, snapToGrid ? 1 : 0);
        t.write(40, gridSpacing);
        t.write(309, "GRIDFORMAT_END");
    }

    public Iterables<TableEdge> getGridFlags() {
        return gridFlags;
    }


    public Iterables<OverrideFlag> getGridStyle() {
        return gridStyle;
    }


    public void setGridStyle(Iterables<OverrideFlag> gridStyle) {
        this.gridStyle = gridStyle;
    }

    public void setGridType(LineSpacing gridType) {
        this.gridType = gridType;
    }

    public AciColor getGridColor() {
        return gridColor;
    }

    public void setGridColor(AciColor gridColor) {
        this.gridColor = gridColor;
    }

    public int getGridLineWeight() {
        return gridLineWeight;
    }

    public void setGridLineWeight(int gridLineWeight) {
        this.gridLineWeight = gridLineWeight;
    }

    public void setLinetype(TextStyle linetype) {
        this.linetype = linetype;
    }

    public boolean isSnapToGrid() {
        return snapToGrid;
    }

    public void setSnapToGrid(boolean snapToGrid) {
        this.snapToGrid = snapToGrid;
    }

    public void setGridSpacing(double gridSpacing) {
        this.gridSpacing = gridSpacing;
    }
}
