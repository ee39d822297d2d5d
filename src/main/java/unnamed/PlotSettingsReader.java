/*
 * Reads the plot settings of a page setup. The name goes to the named object and every other field
 * into its PlotSettings data. readPlotSettingsData is static and takes the two targets separately,
 * so it can fill plot data belonging to any named object; readFields passes a NamedPlotSettings
 * together with its own plot data. Fields are read strictly in stream order. The plot view name is
 * present only before R2004, and the three shade plot fields only from R2004 on.
 */
package unnamed;

import de.torrino.ac.database.NamedDbObject;
import de.torrino.ac.database.PlotSettings;
import de.torrino.ac.database.NamedPlotSettings;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.measure.Length;

class PlotSettingsReader extends DxfObjectReaderBase<NamedPlotSettings> {
    /**
     * Every read advances the shared reader, so moving or dropping a line shifts all later fields.
     * The two version checks decide which optional fields exist at all.
     */
    static void readPlotSettingsData(DwgReader reader, PlotSettings plotSettings, NamedDbObject<?> dbObject) {
        // page setup name, printer name, then the layout flags
        dbObject.rename(reader.readStringB());
        plotSettings.setPrinterName(reader.readStringB());
        plotSettings.setLayoutFlags(PlotSettings.PlotLayoutFlags.setOf(reader.readShort()));
        plotSettings.setLeftMargin(Length.of(reader.readDouble()));
        plotSettings.setBottomMargin(Length.of(reader.readDouble()));
        plotSettings.setRightMargin(Length.of(reader.readDouble()));
        plotSettings.setTopMargin(Length.of(reader.readDouble()));
        plotSettings.setPaperWidth(Length.of(reader.readDouble()));
        plotSettings.setPaperHeight(Length.of(reader.readDouble()));
        plotSettings.setPaperSize(reader.readStringB());
        plotSettings.setPlotOriginX(Length.of(reader.readDouble()));
        plotSettings.setPlotOriginY(Length.of(reader.readDouble()));
        // An unknown paper unit code falls back to Inches instead of failing.
        plotSettings.setPlotPaperUnits(PlotSettings.PaperUnits.fromIndex(reader.readShort(), PlotSettings.PaperUnits.Inches));
        // The read short is used as an index into the enum's values(), with None passed as the
        // fallback.
        plotSettings.setPlotRotation(ElementAccess.getOrDefault(PlotSettings.PlotRotation.values(), reader.readShort(), PlotSettings.PlotRotation.None));
        // The plot type uses the same lookup, with Extents as the fallback.
        plotSettings.setPlotType(ElementAccess.getOrDefault(PlotSettings.PlotType.values(), reader.readShort(), PlotSettings.PlotType.Extents));
        plotSettings.setWindowLowerLeftX(reader.readDouble());
        plotSettings.setWindowLowerLeftY(reader.readDouble());
        plotSettings.setWindowUpperRightX(reader.readDouble());
        plotSettings.setWindowUpperRightY(reader.readDouble());
        // Before R2004 the plot view is given by its name; later files refer to it by handle.
        if (!reader.isR2004Plus()) {
            plotSettings.setPlotViewName(reader.readStringB());
        }
        plotSettings.setPaperUnits(reader.readDouble());
        plotSettings.setDrawingUnits(reader.readDouble());
        plotSettings.setStyleSheet(reader.readStringB());
        plotSettings.setStandardScaleType(PlotSettings.StandardScaleType.fromIndex(reader.readShort()));
        plotSettings.setScaleValue(reader.readDouble());
        plotSettings.setPaperImageOriginX(Length.of(reader.readDouble()));
        plotSettings.setPaperImageOriginY(Length.of(reader.readDouble()));

        // The shade plot fields exist only in R2004+ streams.
        if (reader.isR2004Plus()) {
            plotSettings.setShadePlotMode(PlotSettings.ShadePlotMode.fromIndex(reader.readShort()));
            plotSettings.setShadePlotResolution(PlotSettings.ShadePlotResolution.fromIndex(reader.readShort()));
            plotSettings.setShadePlotCustomDpi(reader.readShort());
        }
    }

    @Override
    protected NamedPlotSettings createObject(DwgReader reader) {
        return reader.createPlotSettingsObject();
    }

    @Override
    protected void readFields(DwgReader reader, ReadContext context, NamedPlotSettings entity) {
        // The object itself receives the name, and its plot data receives all the remaining
        // fields.
        readPlotSettingsData(reader, entity.getPlotData(), entity);
    }

    @Override
    public String getDxfName() {
        return "PLOTSETTINGS";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }

    @Override
    public String getClassName() {
        return "AcDbPlotSettings";
    }
}
