/*
 * Tests printing and the borderless margin handling of the print dialog. printPage loads a
 * one-line DXF and builds a model and projection view the way the viewer does. It plugs that view
 * into the dialog's inner ViewPrintable by reflection, prints page 0 into a page-sized RGB image
 * and counts each colour inside the printable area. The two margin tests store Print_ZHM_on in a
 * preferences node, build a real dialog on it and check the printable area it sets and gives back.
 */
package de.torrino.ac.view.standard.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.torrino.ac.model.standard.ModelSettings;
import de.torrino.ac.model.standard.spatial.SubtreeModel;
import de.torrino.ac.view.GroupedLayerView;
import de.torrino.ac.view.LayerGrouping;
import de.torrino.ac.view.standard.ViewSettings;
import de.torrino.ac.view.swing.standard.spatial.ProjectionManipulatorView;
import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

import org.junit.jupiter.api.Test;

class PrintDialogTest
{
    /**
     * One LINE on layer 0 from (0,0,0) to (10,5,0) is the only entity drawn.
     */
    private static final String DXF = String.join("\n",
            "0", "SECTION", "2", "ENTITIES",
            "0", "LINE", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "11", "10.0", "21", "5.0", "31", "0.0",
            "0", "ENDSEC", "0", "EOF", "");

    /** The dialog's page painter; the dialog itself needs a screen, so only its fields are set. */
    private static Printable printableFor(ProjectionManipulatorView view, boolean monochrome) throws Exception
    {
        // allocateInstance creates a PrintDialog without running any constructor, so no window is
        // built; afterwards only the view field is set.
        final Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        final Object unsafe = unsafeField.get(null);
        final PrintDialog dialog = (PrintDialog) unsafe.getClass().getMethod("allocateInstance", Class.class)
                .invoke(unsafe, PrintDialog.class);
        final Field viewField = PrintDialog.class.getDeclaredField("view");
        viewField.setAccessible(true);
        viewField.set(dialog, view);
        // ViewPrintable is an inner class, so its constructor takes the enclosing dialog first and
        // the monochrome flag second.
        final Constructor<?> c = Class.forName(PrintDialog.class.getName() + "$ViewPrintable")
                .getDeclaredConstructor(PrintDialog.class, boolean.class);
        c.setAccessible(true);
        return (Printable) c.newInstance(dialog, monochrome);
    }

    /** The settings the viewer's window hands to its views. */
    private static ViewSettings viewerSettings() throws Exception
    {
        // The field is static, hence get(null).
        final Field field = Class.forName("de.torrino.ac.swing.ViewerFrame").getDeclaredField("viewSettingsSource");
        field.setAccessible(true);
        return (ViewSettings) field.get(null);
    }

    /** Prints the tiny drawing as the viewer's print action does; returns the colours of the printable area. */
    private static Map<Integer, Integer> printPage(boolean monochrome) throws Exception
    {
        final Drawing drawing = new Drawing(new ByteArrayInputStream(DXF.getBytes(StandardCharsets.US_ASCII)), null,
                null, LoaderSettings.DEFAULT_INSTANCE);
        // Built the way the viewer's display builds it after loading.
        final SubtreeModel model = new SubtreeModel(drawing, Collections.emptyList(), new ModelSettings());
        final ProjectionManipulatorView view = new ProjectionManipulatorView(
                new GroupedLayerView(model, LayerGrouping.fallbackGrouping, true), viewerSettings(), null,
                860921901547775L, 0L);
        view.setModel(model);
        final PageFormat format = new PageFormat();
        // A view of the page's shape fills the whole printable area.
        view.createComponent().setSize((int) format.getImageableWidth(), (int) format.getImageableHeight());

        final Printable printable = printableFor(view, monochrome);
        // The image covers the whole page; the printable area lies inside it at the format's
        // imageable offset.
        final BufferedImage image = new BufferedImage((int) format.getWidth(), (int) format.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        // A Printable is asked for pages until NO_SUCH_PAGE, so the drawing must fit on page 0
        // alone.
        assertEquals(Printable.PAGE_EXISTS, printable.print(g, format, 0));
        assertEquals(Printable.NO_SUCH_PAGE, printable.print(g, format, 1));
        g.dispose();

        final Map<Integer, Integer> colors = new HashMap<>();
        // Counts only pixels strictly inside the printable area, leaving out a one-pixel border on
        // every side. merge tallies how many pixels have each RGB value.
        for (int y = (int) format.getImageableY() + 1; y < format.getImageableY() + format.getImageableHeight() - 1; y++) {
            for (int x = (int) format.getImageableX() + 1; x < format.getImageableX() + format.getImageableWidth() - 1; x++) {
                colors.merge(image.getRGB(x, y), 1, Integer::sum);
            }
        }
        return colors;
    }

    @Test
    void printsTheDrawingOnOnePage() throws Exception
    {
        // The page's background fills most of the printable area; the line stands out of it.
        final Map<Integer, Integer> colors = printPage(false);
        // The largest count is taken as the background, and every other pixel counts as marked.
        final int background = Collections.max(colors.values());
        final int marked = colors.values().stream().mapToInt(Integer::intValue).sum() - background;
        assertTrue(marked > 0, "nothing printed: " + colors);
    }

    @Test
    void monochromePrintsBlackOnWhite() throws Exception
    {
        final Map<Integer, Integer> colors = printPage(true);
        // get yields null if no pixel is white, and null never equals the maximum count, so the
        // assertion fails then.
        assertEquals(colors.get(Color.WHITE.getRGB()), Collections.max(colors.values()), colors.toString());
        assertTrue(colors.getOrDefault(Color.BLACK.getRGB(), 0) > 0, colors.toString());
    }

    @Test
    void borderlessCoversThePaperOfTheDialog() throws Exception
    {
        // The node path is fixed, so finally removes it even after a failed assertion. Otherwise a
        // later run would start with the flag already stored.
        final Preferences preferences = Preferences.userRoot().node("de/torrino/ac/view/standard/print/PrintDialogTest");
        preferences.putBoolean("Print_ZHM_on", true);
        try {
            // Built with the flag on, the dialog must already hold a borderless area: origin 0,0
            // and the paper's full size in millimetres.
            final PrintDialog dialog = new PrintDialog(preferences, null, null, null, null, "test");
            final ZeroMarginHelper helper = new ZeroMarginHelper(dialog);
            final MediaSize paper = MediaSize.getMediaSizeForName((MediaSizeName) dialog.getAttributes().get(Media.class));
            final MediaPrintableArea area = (MediaPrintableArea) dialog.getAttributes().get(MediaPrintableArea.class);
            // Turning the flag off and reloading the preferences through the helper must bring
            // back a positive left margin.
            preferences.putBoolean("Print_ZHM_on", false);
            helper.loadPreferences(dialog, preferences);
            final MediaPrintableArea restored = (MediaPrintableArea) dialog.getAttributes().get(MediaPrintableArea.class);
            dialog.dispose();
            assertTrue(restored.getX(MediaPrintableArea.MM) > 0, restored.toString());
            assertEquals(0f, area.getX(MediaPrintableArea.MM));
            assertEquals(0f, area.getY(MediaPrintableArea.MM));
            // A tolerance of 0.01 mm allows for float unit conversion.
            assertEquals(paper.getX(MediaSize.MM), area.getWidth(MediaPrintableArea.MM), 0.01f);
            assertEquals(paper.getY(MediaSize.MM), area.getHeight(MediaPrintableArea.MM), 0.01f);
        } finally {
            preferences.removeNode();
        }
    }

    @Test
    void printingBorderlessGivesTheMarginsBackOnClose() throws Exception
    {
        final Preferences preferences = Preferences.userRoot().node("de/torrino/ac/view/standard/print/PrintDialogTest");
        preferences.putBoolean("Print_ZHM_on", true);
        try {
            final PrintDialog dialog = new PrintDialog(preferences, null, null, null, null, "test");
            final ZeroMarginHelper helper = new ZeroMarginHelper(dialog);
            // As the dialog's print does after the printer dialog, and as its close does afterwards.
            helper.printStarting(dialog, false);
            helper.dialogClosed(dialog);
            final MediaPrintableArea restored = (MediaPrintableArea) dialog.getAttributes().get(MediaPrintableArea.class);
            dialog.dispose();
            assertTrue(restored.getX(MediaPrintableArea.MM) > 0, restored.toString());
        } finally {
            preferences.removeNode();
        }
    }
}
