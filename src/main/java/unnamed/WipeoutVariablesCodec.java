/*
 * Reads the two WIPEOUTVARIABLES fields in a fixed order and names the object type, which has no
 * numeric type code.
 */
package unnamed;

import de.torrino.ac.database.PlotVisibility;
import de.torrino.ac.database.WipeoutVariables;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reads WIPEOUTVARIABLES into a WipeoutVariables: a display frame int followed by a plot visibility short.
 */
class WipeoutVariablesCodec extends DxfObjectReaderBase<WipeoutVariables> {
    @Override
    protected WipeoutVariables createObject(final DwgReader reader) {
        return new WipeoutVariables(reader.getDocument());
    }

    @Override
    protected void readFields(final DwgReader reader, final ReadContext c, final WipeoutVariables x) {
        // The int has to be read before the short; reversing the reads would misalign both values.
        x.setDisplayFrame(reader.readInt());
        // An unrecognised plot visibility code falls back to DisplayAndPlot rather than failing.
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
