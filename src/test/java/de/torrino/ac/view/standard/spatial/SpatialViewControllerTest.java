/*
 * Paints the first spatial view of a one-line drawing into an image. It checks that marks appear
 * in the image corners exactly when the view settings ask for the coordinate system. The settings
 * come from a static field of ViewerFrame that is read by reflection. The test therefore follows
 * whatever that source holds and can pass for either setting.
 */
package de.torrino.ac.view.standard.spatial;

import de.torrino.ac.model.standard.ModelSettings;
import de.torrino.ac.model.standard.spatial.SubtreeModel;
import de.torrino.ac.view.GroupedLayerView;
import de.torrino.ac.view.LayerGrouping;
import de.torrino.ac.view.standard.ViewSettings;
import de.torrino.ac.view.swing.standard.spatial.ProjectionManipulatorView;
import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SpatialViewControllerTest {
    private static final String DXF = String.join("\n",
            "0", "SECTION", "2", "ENTITIES",
            "0", "LINE", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "11", "10.0", "21", "0.0", "31", "0.0",
            "0", "ENDSEC", "0", "EOF", "");

    @Test
    void theFirstViewShowsTheAxisAsTheCoordinateSystemSettingSays() throws Exception {
        // The field is static, hence get(null). setAccessible lifts the access checks so the field
        // can be read from the test.
        final Field field = Class.forName("de.torrino.ac.swing.ViewerFrame").getDeclaredField("viewSettingsSource");
        field.setAccessible(true);
        final ViewSettings settings = (ViewSettings) field.get(null);
        final Drawing drawing = new Drawing(new ByteArrayInputStream(DXF.getBytes(StandardCharsets.US_ASCII)), null,
                null, LoaderSettings.DEFAULT_INSTANCE);
        final SubtreeModel model = new SubtreeModel(drawing, Collections.emptyList(), new ModelSettings());
        final ProjectionManipulatorView view = new ProjectionManipulatorView(
                new GroupedLayerView(model, LayerGrouping.fallbackGrouping, true), settings, null, 0L, 0L);
        view.setModel(model);
        final BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        // The component is given the image's size before painting, so it draws over the whole 400
        // by 300 area.
        view.getSpatialView().getComponent().setSize(image.getWidth(), image.getHeight());
        view.getSpatialView().getComponent().paint(image.getGraphics());
        int marked = 0;
        // Scans an 80 by 80 square inset by 5 pixels in each corner. For x=5, y=5 the four checks
        // are (5,5), (394,5), (5,294) and (394,294).
        for (int y = 5; y < 85; y++) {
            for (int x = 5; x < 85; x++) {
                for (int[] corner : new int[][] {{x, y}, {399 - x, y}, {x, 299 - y}, {399 - x, 299 - y}}) {
                    // Pixel (200,5), at the middle of the top edge, serves as the background
                    // reference.
                    if (image.getRGB(corner[0], corner[1]) != image.getRGB(200, 5)) {
                        marked++;
                    }
                }
            }
        }
        // Whether marked > 0 must match the setting. When it does not, the message reports how
        // many pixels were marked.
        assertEquals(settings.isCoordinateSystemDisplayed(), marked > 0, marked + " pixels drawn in the corners");
    }
}
