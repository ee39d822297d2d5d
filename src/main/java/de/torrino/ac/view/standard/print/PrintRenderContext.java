/*
 * Wraps an AnimatedLayerView as a PrintPage for the length of a print job. Three things are
 * answered locally: colours are either all black or mapped through a fixed white palette, layer
 * appearances can be replaced by name from records given at construction, and the "Plotting"
 * option always reads true. Every other query, such as scaling, presenter, properties and the
 * creation of print parts, goes straight to the wrapped view. As a result, drawing code sees print
 * behaviour without the view itself being changed.
 */
package de.torrino.ac.view.standard.print;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.ColorPalette;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Layer;
import de.torrino.ac.database.StyleResolver;
import de.torrino.drawing.model.DisplayMode;
import de.torrino.ac.view.standard.AnimatedLayerView;
import de.torrino.ac.view.standard.ColorListener;
import de.torrino.ac.view.standard.Presenter;
import de.torrino.ac.view.standard.PrintPage;
import de.torrino.ac.view.standard.ViewPanel;
import de.torrino.util.measure.Length;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

/**
 * A PrintPage facade which delegates to a view while printing,
 * using a white background and optionally monochrome colors.
 *
 */
public class PrintRenderContext implements PrintPage {
    /**
     * One palette shared by every instance; it is used only when printing in colour.
     */
    private final static ColorPalette colorMapper = ColorPalette.getWhite();

    private final AnimatedLayerView view;
    private final boolean monochrome;
    /**
     * Stays null when no override records were passed, so resolve then asks the view directly.
     */
    private Map<String, Layer.LayerAppearance> styleOverrides;

    public PrintRenderContext(AnimatedLayerView originalView, boolean monochrome, DbRecord[] styleOverrideRecords) {
        super();
        this.view = originalView;
        this.monochrome = monochrome;
        if (styleOverrideRecords != null) {
            styleOverrides = new HashMap<String, Layer.LayerAppearance>();
            // Walks from last to first, so with duplicate names the earlier record is put last and
            // wins; for records [A→v1, A→v2] the map keeps A→v1.
            for (int i = styleOverrideRecords.length - 1; i >= 0; i--) {
                DbRecord tableRecord = styleOverrideRecords[i];
                styleOverrides.put(tableRecord.getName(), tableRecord.getVisibility());
            }
        }
    }

    @Override
    public Color getColor(AciColor aci, DbRecord optTableRecord) {
        // In monochrome the ACI value and the table record are ignored entirely, so every element
        // prints black.
        if (monochrome) {
            return Color.black;
        }

        return colorMapper.toAwtColor(aci);
    }

    @Override
    public double getScaledValue(short resx, Length fontHeight) {
        return view.getScaledValue(resx, fontHeight);
    }

    @Override
    public DisplayMode getVisibilityRule() {
        return view.getVisibilityRule();
    }

    @Override
    public Presenter getPresenter() {
        return view.getPresenter();
    }

    @Override
    public ViewPanel getViewPanel() {
        return view.getViewPanel();
    }

    @Override
    public Color getBackgroundColor() {
        return Color.white;
    }

    @Override
    public Layer.LayerAppearance resolve(Layer layer) {
        // Overrides are matched by layer name; a layer whose name has no entry falls through to
        // the view's own appearance.
        if (styleOverrides != null) {
            Layer.LayerAppearance o = styleOverrides.get(layer.getName());
            if (o != null) {
                return o;
            }
        }
        return view.resolve(layer);
    }

    @Override
    public StyleResolver getBase() {
        // Returns this wrapper, not the view's base, so callers that resolve through the base
        // still get the print overrides and colours.
        return this;
    }

    @Override
    public void refreshView() {
        view.refreshView();
    }

    @Override
    public boolean getBooleanProperty(String option, boolean defaultValue) {
        // Forced to true whatever default is given, so drawing code can tell that it is printing.
        if ("Plotting".equals(option)) {
            return true;
        }
        return view.getBooleanProperty(option, defaultValue);
    }

    @Override
    public Object getProperty(String option, Object value) {
        if ("Plotting".equals(option)) {
            return true;
        } else if ("Draw.Monochrome".equals(option) && monochrome) {
            return Color.black;
        }
        return view.getProperty(option, value);
    }

    @Override
    public double getOffset() {
        // No size limit: a printed page shows every text, however small.
        return 0;
    }

    /** Pages are drawn against white paper, in colour and in monochrome alike. */
    @Override
    public Color getBaseColor() {
        return getBackgroundColor();
    }

    /**
     * Registrations are dropped; nothing in this class ever notifies a colour listener.
     */
    @Override
    public void addColorListener(ColorListener listener) {
    }

    @Override
    public PrintItem createPrintPart(Rectangle2D spatialBounds, boolean isThumbnail) {
        return view.createPrintPart(spatialBounds, isThumbnail);
    }

    @Override
    public PrintItem createScaledPrintPart(Rectangle2D bounds, double cropLength, boolean isThumbnail) {
        return view.createScaledPrintPart(bounds, cropLength, isThumbnail);
    }
}
