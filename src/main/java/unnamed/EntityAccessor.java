/*
 * Collects entity properties handed to it through the DataSink setters, then replays them onto
 * another DataSink with copyTo. Handle, owner, reactors and extension data are kept by ObjectBase.
 * This class adds the values of setColor, setLayer, lineTypeChanged, setDouble, setFlag,
 * setObjectRef, setValue, setShort and setBytes. It only collects: flush merely warns and
 * getObject throws.
 */
package unnamed;

import de.torrino.cad.Drawing;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.TextStyle;
import de.torrino.util.debug.Debug;

class EntityAccessor extends ObjectBase implements DataSink {
    private AciColor linetypeRef;
    private TextStyle handleTable;
    private PendingReader collector;
    private DbRecord lineWeight;
    /**
     * copyTo forwards scale only when it differs from this default of 1.0.
     */
    private double scale = 1.0;
    private boolean flag = false;
    private Handle objectRef;
    private Material plotStyle;
    private short colorIndex = -1;
    private byte[] extraData;

    /**
     * Starts with the drawing's default line type, so copyTo always has a line type to forward.
     */
    public EntityAccessor(Drawing drawing) {
        this.handleTable = drawing.getDefaultLineType();
    }

    @Override
    public void addPendingReference(PendingReader collector) {
        // Only one pending reader is kept; a later call replaces the earlier one.
        this.collector = collector;
    }

    @Override
    public void flush() {
        Debug.warn("Shouldn't call this on a collecting accessor!");
    }

    @Override
    public Handle resolve(Drawing drawing) {
        // An owner set on this object wins. Otherwise the pending reader resolves, and with
        // neither the result is null.
        Handle result = super.resolve(drawing);
        return result != null
                ? result
                : collector != null
                ? collector.resolve(drawing)
                : null;
    }

    @Override
    public void setLayer(DbRecord lineWeight) {
        this.lineWeight = lineWeight;
    }

    @Override
    public void setColor(AciColor linetypeRef) {
        this.linetypeRef = linetypeRef;
    }

    @Override
    public void setDouble(double scale) {
        this.scale = scale;
    }

    @Override
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void setObjectRef(Handle objectRef) {
        this.objectRef = objectRef;
    }

    @Override
    public void setValue(Material plotStyle) {
        this.plotStyle = plotStyle;
    }

    @Override
    public void setShort(short colorIndex) {
        this.colorIndex = colorIndex;
    }

    @Override
    public void setBytes(byte[] bytes) {
        this.extraData = bytes;
    }

    @Override
    public void lineTypeChanged(TextStyle handleTable) {
        this.handleTable = handleTable;
    }

    @Override
    public Handle getObject() {
        throw new UnexpectedGroupException("Not implemented!");
    }

    /**
     * Base fields are copied first. The line type and the short value are always forwarded, so an
     * unset colorIndex reaches the target as -1. The other values are forwarded only when set, and
     * the flag only when true, so the target keeps its own values otherwise.
     */
    public void copyTo(DataSink that) {
        super.copyTo(that);
        if (collector != null) that.addPendingReference(collector);
        if (linetypeRef != null) that.setColor(linetypeRef);
        if (lineWeight != null) that.setLayer(lineWeight);
        that.lineTypeChanged(handleTable);
        if (scale != 1.0) that.setDouble(scale);
        that.setShort(colorIndex);
        if (flag) that.setFlag(true);
        if (objectRef != null) that.setObjectRef(objectRef);
        if (plotStyle != null) that.setValue(plotStyle);
        if (extraData != null) that.setBytes(extraData);
    }
}
