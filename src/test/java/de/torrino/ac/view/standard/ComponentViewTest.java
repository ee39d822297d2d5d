/*
 * Checks that a ComponentView tells its change observers when a layer of its host view is switched
 * off. A one-line DXF is loaded into a Drawing and wrapped in a SubtreeModel and a
 * GroupedLayerView. An anonymous ComponentView stubs every abstract member with null or a no-op,
 * so only the observer wiring of the base class runs.
 */
package de.torrino.ac.view.standard;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Layer;
import de.torrino.ac.model.standard.ModelSettings;
import de.torrino.ac.model.standard.spatial.SubtreeModel;
import de.torrino.ac.view.GroupedLayerView;
import de.torrino.ac.view.LayerGrouping;
import de.torrino.ac.view.standard.print.PrintItem;
import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;
import de.torrino.drawing.model.DisplayMode;

import java.awt.Color;
import java.awt.Component;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ComponentViewTest {
    /**
     * One LINE on layer 0 from (0,0,0) to (10,5,0), so that the host has a layer for the test to
     * switch.
     */
    private static final String DXF = String.join("\n",
            "0", "SECTION", "2", "ENTITIES",
            "0", "LINE", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "11", "10.0", "21", "5.0", "31", "0.0",
            "0", "ENDSEC", "0", "EOF", "");

    @Test
    void anObserverHearsOfALayerSwitchedOff() throws Exception {
        final Drawing drawing = new Drawing(new ByteArrayInputStream(DXF.getBytes(StandardCharsets.US_ASCII)), null,
                null, LoaderSettings.DEFAULT_INSTANCE);
        final GroupedLayerView host = new GroupedLayerView(
                new SubtreeModel(drawing, Collections.emptyList(), new ModelSettings()), LayerGrouping.fallbackGrouping, true);
        final ComponentView view = new ComponentView(host) {
            public Component createComponent() { return null; }
            public Presenter getPresenter() { return null; }
            public ViewPanel getViewPanel() { return null; }
            public PrintItem createPrintPart(Rectangle2D clipBounds, boolean monochrome) { return null; }
            public PrintItem createScaledPrintPart(Rectangle2D clipBounds, double zoomFactor, boolean monochrome) { return null; }
            public DisplayMode getVisibilityRule() { return null; }
            public Color getBackgroundColor() { return null; }
            public Color getBaseColor() { return null; }
            public Color getColor(AciColor color, DbRecord context) { return null; }
            public void addColorListener(ColorListener cl) { }
            public void refreshView() { }
        };
        final List<Object> told = new ArrayList<>();
        // The method reference records whatever each notification passes in.
        view.addChangeObserver(told::add);
        // Switching this layer to OffThawed is the only change the test makes, so any notification
        // must come from it.
        host.getLayers().iterator().next().setVisibility(Layer.LayerAppearance.OffThawed);
        // Equality with List.of(view) requires exactly one notification, and that notification
        // must carry the view itself.
        assertEquals(List.of(view), told);
    }
}
