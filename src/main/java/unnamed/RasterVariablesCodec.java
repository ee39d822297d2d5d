/*
 * Reads raster variables in stream order: the class version as an int, then three shorts for frame
 * display, image quality and image units. It has no fixed type code.
 */
package unnamed;

import de.torrino.ac.database.PlotVisibility;
import de.torrino.ac.database.RasterVariables;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Codec class for raster variables.
 */
class RasterVariablesCodec extends DxfObjectReaderBase<RasterVariables> {
    @Override
    protected RasterVariables createObject(DwgReader reader) {
        return new RasterVariables(reader.getDocument());
    }

    @Override
    protected void readFields(DwgReader reader, ReadContext context, RasterVariables target) {
        target.setClassVersion(reader.readInt());
        // DisplayAndPlot is passed to fromCode as the fallback value.
        target.setFrameDisplay(de.torrino.ac.database.FrameDisplay.fromCode(reader.readShort(), de.torrino.ac.database.FrameDisplay.DisplayAndPlot));
        // Any nonzero short means high quality, and 0 means not.
        target.setHighQuality(reader.readShort() != 0);
        target.setImageUnits(RasterVariables.ImageUnits.fromIndex(reader.readShort()));
    }

    @Override public String getClassName() {
        return "AcDbRasterVariables";
    }

    @Override public Integer getTypeCode() {
        return null;
    }

    @Override public String getDxfName() {
        return "RASTERVARIABLES";
    }
}
