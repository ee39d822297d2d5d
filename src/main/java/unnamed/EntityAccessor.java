package unnamed;

import de.torrino.cad.Drawing;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.PlotStyle;
import de.torrino.ac.database.TextStyle;
import de.torrino.util.debug.Debug;

class EntityAccessor extends ObjectBase implements EntityCopier {
    private AciColor linetypeRef;
    private TextStyle handleTable;
    private ObjectBinder collector;
    private DbRecord lineWeight;
    private double scale = 1.0;
    private boolean flag = false;
    private Handle owner2;
    private PlotStyle plotStyle;
    private short colorIndex = -1;
    private byte[] extraData;

    public EntityAccessor(Drawing drawing) {
        this.handleTable = drawing.getTextStyle();
    }

    @Override
    public void setCollector(ObjectBinder collector) {
        this.collector = collector;
    }

    @Override
    public void reportUnsupported() {
        Debug.warn("Shouldn't call this on a collecting accessor!");
    }

    @Override
    public Handle resolve(Drawing drawing) {
        Handle result = super.resolve(drawing);
        return result != null
                ? result
                : collector != null
                ? collector.getDatabase(drawing)
                : null;
    }

    @Override
    public void setLineWeight(DbRecord lineWeight) {
        this.lineWeight = lineWeight;
    }

    @Override
    public void setLinetypeRef(AciColor linetypeRef) {
        this.linetypeRef = linetypeRef;
    }

    @Override
    public void setScale(double scale) {
        this.scale = scale;
    }

    @Override
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void setOwner2(Handle owner2) {
        this.owner2 = owner2;
    }

    @Override
    public void setPlotStyle(PlotStyle plotStyle) {
        this.plotStyle = plotStyle;
    }

    @Override
    public void setColorIndex(short colorIndex) {
        this.colorIndex = colorIndex;
    }

    @Override
    public void setExtraData(byte[] bytes) {
        this.extraData = bytes;
    }

    @Override
    public void setHandleTable(TextStyle handleTable) {
        this.handleTable = handleTable;
    }

    @Override
    public Handle getValue() {
        throw new UnexpectedGroupException("Not implemented!");
    }

    public void copyTo(EntityCopier that) {
        super.copyTo(that);
        if (collector != null) that.setCollector(collector);
        if (linetypeRef != null) that.setLinetypeRef(linetypeRef);
        if (lineWeight != null) that.setLineWeight(lineWeight);
        that.setHandleTable(handleTable);
        if (scale != 1.0) that.setScale(scale);
        that.setColorIndex(colorIndex);
        if (flag) that.setFlag(true);
        if (owner2 != null) that.setOwner2(owner2);
        if (plotStyle != null) that.setPlotStyle(plotStyle);
        if (extraData != null) that.setExtraData(extraData);
    }
}
