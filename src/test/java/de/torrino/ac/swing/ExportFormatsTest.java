package de.torrino.ac.swing;

import de.torrino.ac.model.standard.ModelSettings;
import de.torrino.ac.model.standard.drawer.export.PageDrawer;
import de.torrino.ac.model.standard.drawer.export.PdfDrawer;
import de.torrino.ac.model.standard.drawer.export.PostscriptDrawer;
import de.torrino.ac.model.standard.drawer.export.SvgDrawer;
import de.torrino.ac.model.standard.spatial.SubtreeModel;
import de.torrino.ac.view.GroupedLayerView;
import de.torrino.ac.view.LayerGrouping;
import de.torrino.ac.view.standard.spatial.SpatialView;
import de.torrino.ac.view.swing.standard.spatial.ProjectionManipulatorView;
import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Writes a drawing of one line in each export format, through the view the export actions draw.
 */
class ExportFormatsTest {
    /**
     * One line from (0,0) to (10,5), twice as wide as high, like the 400 x 200 page.
     */
    private static final String DXF = String.join("\n",
            "0", "SECTION", "2", "ENTITIES",
            "0", "LINE", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "11", "10.0", "21", "5.0", "31", "0.0",
            "0", "ENDSEC", "0", "EOF", "");
    private static final int WIDTH = 400;
    private static final int HEIGHT = 200;

    private SpatialView view;

    /** Builds the view of the drawing as the viewer's tab does, and lays it out at 400 x 200. */
    @BeforeEach
    void showDrawing() throws Exception {
        final Drawing drawing = new Drawing(new ByteArrayInputStream(DXF.getBytes(StandardCharsets.US_ASCII)), null,
                null, LoaderSettings.DEFAULT_INSTANCE);
        final SubtreeModel model = new SubtreeModel(drawing, Collections.emptyList(), new ModelSettings());
        final ProjectionManipulatorView display = new ProjectionManipulatorView(
                new GroupedLayerView(model, LayerGrouping.fallbackGrouping, true), null, null, 0L, 0L);
        display.setBackgroundColor(Color.WHITE);
        display.setModel(model);
        view = display.getSpatialView();
        // The component needs its size before painting, which sizes the viewport from it.
        view.getComponent().setSize(WIDTH, HEIGHT);
        // Painting sizes the viewport, as showing the tab does.
        view.getComponent().paint(new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB).getGraphics());
    }

    @Test
    void svgHoldsTheLineInBlackOnTheWhitePage() throws Exception {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final SvgDrawer drawer = new SvgDrawer(os, WIDTH, HEIGHT);
        assertTrue(view.accept(drawer, WIDTH, HEIGHT, false, HEIGHT, null));
        drawer.finish();
        final NodeList paths = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(os.toByteArray())).getElementsByTagName("path");
        // Exactly two paths, with the line taken as the second.
        assertEquals(2, paths.getLength());
        final Element line = (Element) paths.item(1);
        assertEquals("#000000", line.getAttribute("stroke"));
        // The line is centred and, with the page's height limiting the first view, spans over a third of its width.
        final String[] d = line.getAttribute("d").replaceAll("[ML]", "").trim().split("\\s+");
        // Centred means the midpoint is 200, so x1 + x2 = 400.
        assertEquals(WIDTH, Double.parseDouble(d[0]) + Double.parseDouble(d[2]), 1e-6);
        // Over a third of 400 is more than about 133.3 units.
        assertTrue(Double.parseDouble(d[2]) - Double.parseDouble(d[0]) > WIDTH / 3.0);
    }

    @Test
    void pdfIsOneWellFormedPageWithTheStrokedLine() throws Exception {
        final String pdf = write(new ByteArrayOutputStream(), os -> new PdfDrawer(os, WIDTH, HEIGHT));
        assertTrue(pdf.startsWith("%PDF-1.4\n"));
        assertTrue(pdf.endsWith("%%EOF\n"));
        // RG sets the stroke colour, here black.
        assertTrue(pdf.contains("0.000 0.000 0.000 RG\n"), pdf);
        // The last point is added with l and stroked with S.
        assertTrue(pdf.contains(" l\nS\n"), pdf);
        // startxref names the byte offset of the cross-reference table.
        final String[] tail = pdf.substring(pdf.lastIndexOf("startxref")).split("\n");
        // This holds only because each byte became one char when read, so string index equals byte
        // offset.
        assertTrue(pdf.startsWith("xref\n", Integer.parseInt(tail[1])));
    }

    @Test
    void postscriptIsAnEpsPageWithTheStrokedLine() throws Exception {
        final String ps = write(new ByteArrayOutputStream(), os -> new PostscriptDrawer(os, WIDTH, HEIGHT));
        // The bounding box must match the 400 x 200 page.
        assertTrue(ps.startsWith("%!PS-Adobe-3.0 EPSF-3.0\n%%BoundingBox: 0 0 400 200\n"));
        assertTrue(ps.contains("0.000 0.000 0.000 setrgbcolor\n"), ps);
        assertTrue(ps.contains(" lineto\nstroke\n"), ps);
        // An EPS page ends by showing the page and closing the document.
        assertTrue(ps.endsWith("showpage\n%%EOF\n"));
    }

    /** Saves the view's image as Save As and Copy View Image take it, from the view shown in a window. */
    @Test
    void pngReadsBackWithTheLineDrawn(@TempDir Path dir) throws Exception {
        final JFrame frame = new JFrame();
        final BufferedImage image;
        try {
            // Adding to the frame and calling addNotify makes the component displayable without
            // showing the frame.
            frame.add(view.getComponent());
            frame.addNotify();
            view.getComponent().setSize(WIDTH, HEIGHT);
            image = (BufferedImage) view.createImage(0);
        } finally {
            // The frame's native resources are released even if creating the image fails.
            frame.dispose();
        }
        final File file = dir.resolve("view.png").toFile();
        assertTrue(ImageIO.write(image, "png", file));
        final BufferedImage read = ImageIO.read(file);
        assertEquals(WIDTH, read.getWidth());
        int dark = 0;
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                // Alpha is masked off, so only pure black pixels count.
                if ((read.getRGB(x, y) & 0xffffff) == 0) {
                    dark++;
                }
            }
        }
        // The 10 x 5 line runs across over a third of the width; the height limits the first view.
        assertTrue(dark > WIDTH / 3, "dark pixels: " + dark);
    }

    /** Draws the view into the page drawer as the page export actions do and returns the document. */
    private String write(ByteArrayOutputStream os, java.util.function.Function<ByteArrayOutputStream, PageDrawer> factory)
            throws Exception {
        final PageDrawer drawer = factory.apply(os);
        assertTrue(view.accept(drawer, WIDTH, HEIGHT, false, HEIGHT, null));
        drawer.finish();
        // ISO-8859-1 maps each byte to one char, so offsets within the document stay byte offsets.
        return os.toString(StandardCharsets.ISO_8859_1);
    }
}
