/*
 * Loads a DXF TEXT entity into a ProjectionManipulatorView and paints its spatial view into a 200
 * by 150 image. The image is then checked pixel by pixel against the background color from the
 * view settings. Both tests share paint, which builds the model settings from the view settings
 * read by reflection from ViewerFrame. One test counts painted pixels; the other finds the painted
 * rows and counts runs along their middle row.
 */
package de.torrino.cad;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.torrino.ac.database.DisplayFlag;
import de.torrino.ac.database.Hatch;
import de.torrino.ac.model.standard.ModelSettings;
import de.torrino.ac.model.standard.spatial.SubtreeModel;
import de.torrino.ac.view.GroupedLayerView;
import de.torrino.ac.view.LayerGrouping;
import de.torrino.ac.view.standard.ViewSettings;
import de.torrino.ac.view.swing.LoaderPanel;
import de.torrino.ac.view.swing.standard.spatial.ProjectionManipulatorView;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import unnamed.SampleSettings;

/** A text read from DXF is painted at its insertion point, in the default font. */
class TextDrawingTest
{
    @Test
    void textIsPaintedAtItsInsertionPoint() throws Exception
    {
        final BufferedImage image = paint("HI");
        // Any pixel that differs from this color counts as painted.
        final int background = settings().getBackgroundColor().getRGB();
        // The view is fitted to the text, so its glyphs show only when drawn where it lies.
        int painted = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getRGB(x, y) != background) {
                    painted++;
                }
            }
        }
        // More than 50 painted pixels shows that the glyphs landed inside the view.
        assertTrue(painted > 50, "painted " + painted);
    }

    /** A long text of readable size on screen is drawn as glyphs, not as its box. */
    @Test
    void longReadableTextIsPaintedAsGlyphs() throws Exception
    {
        // Twenty H's at height 1 make up the long text.
        final BufferedImage image = paint("HHHHHHHHHHHHHHHHHHHH");
        final int background = settings().getBackgroundColor().getRGB();
        // Starting top past the last row and bottom at -1 leaves both unchanged when nothing is
        // painted. In that case middle is (150 + -1) / 2 = 74.
        int top = image.getHeight();
        int bottom = -1;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getRGB(x, y) != background) {
                    top = Math.min(top, y);
                    // Rows are scanned downward, so the last painted row seen becomes the bottom.
                    bottom = y;
                }
            }
        }
        // A box crosses the middle row of what is painted twice, the glyphs once per stroke.
        int crossings = 0;
        final int middle = (top + bottom) / 2;
        for (int x = 1; x < image.getWidth(); x++) {
            // Counts each step from background to painted, which is the left edge of each painted
            // run. x starts at 1 so that x - 1 stays in range.
            if (image.getRGB(x, middle) != background && image.getRGB(x - 1, middle) == background) {
                crossings++;
            }
        }
        // A box would give two crossings, so more than 10 rules out the box.
        assertTrue(crossings > 10, "crossings " + crossings);
    }

    private static ViewSettings settings() throws Exception
    {
        // Reads the static settings field by reflection, with access checks lifted.
        final Field field = Class.forName("de.torrino.ac.swing.ViewerFrame").getDeclaredField("viewSettingsSource");
        field.setAccessible(true);
        return (ViewSettings) field.get(null);
    }

    private static BufferedImage paint(String text) throws Exception
    {
        // One TEXT on layer 0 at (1, 6, 0), with height 1.0 and the given string as its value.
        final String dxf = String.join("\n",
                "0", "SECTION", "2", "ENTITIES",
                "0", "TEXT", "8", "0", "10", "1.0", "20", "6.0", "30", "0.0", "40", "1.0", "1", text,
                "0", "ENDSEC", "0", "EOF", "");
        final Drawing drawing = new Drawing(new ByteArrayInputStream(dxf.getBytes(StandardCharsets.US_ASCII)), null,
                null, LoaderSettings.DEFAULT_INSTANCE);
        final ViewSettings s = settings();
        // The model settings copy the view settings field by field, with the NURBS accuracies
        // converted through SampleSettings.fromInt, every display flag set and the maximum hatch
        // line count.
        final SubtreeModel model = new SubtreeModel(drawing, Collections.emptyList(), new ModelSettings(
                s.getCircleSegments(), s.isUsingLinestyles(), s.isUsingLineWeight(), s.isUsingPointShapes(),
                s.isPickingEnabled(), 0, 0, Hatch.MAX_HATCH_LINES, DisplayFlag.allFlags, s.isUse3dViews(),
                s.isUse3dViewports(), s.isDrawingProxyGraphics(), true,
                SampleSettings.fromInt(s.getNurbsCurveAccuracy()),
                SampleSettings.fromInt(s.getNurbsSurfaceIsoLineAccuracy()), s.getNurbsSurfaceIsoLineDensity()));
        // The loader row comes from a fresh LoaderPanel.
        final ProjectionManipulatorView view = new ProjectionManipulatorView(
                new GroupedLayerView(model, LayerGrouping.fallbackGrouping, true), s,
                new LoaderPanel().addLoader("text.dxf"), 860921901547775L, 0L);
        view.setModel(model);
        // Only the text is measured, so the coordinate system axis is switched off.
        view.getController().setAutoScale(false);
        // The component gets the image's size so that the fitted view fills the image.
        view.getSpatialView().getComponent().setSize(200, 150);
        final BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        view.getSpatialView().paintView(g);
        // Disposing releases the graphics context before the image is returned.
        g.dispose();
        return image;
    }
}
