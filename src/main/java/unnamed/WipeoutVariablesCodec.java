package unnamed;

import de.torrino.ac.database.PlotVisibility;
import de.torrino.ac.database.View2;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reads WIPEOUTVARIABLES into a View2: a display frame int followed by a plot visibility short.
 */
class WipeoutVariablesCodec extends ObjectReader2<View2> {
    @Override
    protected View2 createObject(final DwgReader reader) {
        return new View2(reader.getDocument());
    }

    @Override
    protected void readFields(final DwgReader reader, final ReadContext c, final View2 x) {
        x.setDisplayFrame(reader.readInt());
        // An unknown code falls back to DisplayAndPlot.
        x.setPlotVisibility(PlotVisibility.fromCode(reader.readRawShort(), PlotVisibility.DisplayAndPlot));
    }

    @Override
    public String getClassName() {
        return "AcDbWipeoutVariables";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }

    @Override
    public String getDxfName() {
        return "WIPEOUTVARIABLES";
    }
}
