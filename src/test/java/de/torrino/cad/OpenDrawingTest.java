/*
 * Runs the viewer's loading path end to end. Each test writes a file into a temporary directory
 * and loads it through BasicAcDrawingLoader.cachingLoader and ConversionUtils.convertString,
 * logging to a LoaderPanel row. A SubtreeModel is then built from the view settings that the
 * ViewerFrame class holds in a static field, which is read by reflection. The tests check the
 * model's bounds or the pixels of a painted view, for a DXF file, SAT faces loaded as outline
 * polylines, and an external reference found relative to the drawing. They also check that an
 * unknown format and a DXF cut inside a group are refused.
 */
package de.torrino.cad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.torrino.ac.database.DisplayFlag;
import de.torrino.ac.database.DrawingException;
import de.torrino.ac.database.Entity;
import de.torrino.ac.database.Hatch;
import de.torrino.ac.database.Polyline3D;
import de.torrino.ac.database.SymbolTableRecordBase;
import de.torrino.ac.model.standard.ModelSettings;
import de.torrino.ac.model.standard.spatial.SubtreeModel;
import de.torrino.ac.view.GroupedLayerView;
import de.torrino.ac.view.LayerGrouping;
import de.torrino.ac.view.standard.ViewSettings;
import de.torrino.ac.view.swing.LoaderPanel;
import de.torrino.ac.view.swing.standard.spatial.ProjectionManipulatorView;
import de.torrino.i18n.Messages;
import de.torrino.util.io.ResourceException;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.Bounds3D;
import unnamed.Point3;
import unnamed.SampleSettings;

/** Opens drawing files the way the viewer's document tabs do: loader, spatial model, then the view. */
class OpenDrawingTest
{
    /** A line from (0,0) to (10,5) and a circle of radius 2 around (5,5). */
    private static final String DXF = String.join("\n",
            "0", "SECTION", "2", "ENTITIES",
            "0", "LINE", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "11", "10.0", "21", "5.0", "31", "0.0",
            "0", "CIRCLE", "8", "0", "10", "5.0", "20", "5.0", "30", "0.0", "40", "2.0",
            "0", "ENDSEC", "0", "EOF", "");

    /** Block X, an external reference to sub\b.dxf beside the drawing, inserted at (50,30). */
    private static final String XREF = String.join("\n",
            "0", "SECTION", "2", "BLOCKS",
            "0", "BLOCK", "8", "0", "2", "X", "70", "4", "10", "0.0", "20", "0.0", "30", "0.0", "3", "X", "1", "sub\\b.dxf",
            "0", "ENDBLK", "8", "0", "0", "ENDSEC",
            "0", "SECTION", "2", "ENTITIES",
            "0", "INSERT", "8", "0", "2", "X", "10", "50.0", "20", "30.0", "30", "0.0",
            "0", "ENDSEC", "0", "EOF", "");

    /** One face on the xy plane, bounded by the four straight edges of the rectangle (0,0)-(10,5). */
    private static final String SAT = String.join("\n",
            "700 0 1 0",
            "@4 test @8 ACIS 7.0 @24 Sat Dec 12 14:00:00 2026",
            "1 9.9999999999999995e-007 1e-010",
            "body $-1 -1 $-1 $1 $-1 $-1 #",
            "lump $-1 -1 $-1 $-1 $2 $0 #",
            "shell $-1 -1 $-1 $-1 $-1 $3 $-1 $1 #",
            "face $-1 -1 $-1 $-1 $4 $2 $-1 $25 forward single #",
            "loop $-1 -1 $-1 $-1 $5 $3 #",
            "coedge $-1 -1 $-1 $6 $8 $-1 $9 forward $4 $-1 #",
            "coedge $-1 -1 $-1 $7 $5 $-1 $10 forward $4 $-1 #",
            "coedge $-1 -1 $-1 $8 $6 $-1 $11 forward $4 $-1 #",
            "coedge $-1 -1 $-1 $5 $7 $-1 $12 forward $4 $-1 #",
            "edge $-1 -1 $-1 $13 0 $14 10 $5 $21 forward @7 unknown #",
            "edge $-1 -1 $-1 $14 0 $15 5 $6 $22 forward @7 unknown #",
            "edge $-1 -1 $-1 $15 0 $16 10 $7 $23 forward @7 unknown #",
            "edge $-1 -1 $-1 $16 0 $13 5 $8 $24 forward @7 unknown #",
            "vertex $-1 -1 $-1 $9 $17 #",
            "vertex $-1 -1 $-1 $10 $18 #",
            "vertex $-1 -1 $-1 $11 $19 #",
            "vertex $-1 -1 $-1 $12 $20 #",
            "point $-1 -1 $-1 0 0 0 #",
            "point $-1 -1 $-1 10 0 0 #",
            "point $-1 -1 $-1 10 5 0 #",
            "point $-1 -1 $-1 0 5 0 #",
            "straight-curve $-1 -1 $-1 0 0 0 1 0 0 I I #",
            "straight-curve $-1 -1 $-1 10 0 0 0 1 0 I I #",
            "straight-curve $-1 -1 $-1 10 5 0 -1 0 0 I I #",
            "straight-curve $-1 -1 $-1 0 5 0 0 -1 0 I I #",
            "plane-surface $-1 -1 $-1 0 0 0 0 0 1 1 0 0 forward_v I I I I #",
            "End-of-ACIS-data",
            "");

    /** One face on the xy plane, bounded by a single edge running once round the circle of radius 3 around (5,5). */
    private static final String SAT_CIRCLE = String.join("\n",
            "700 0 1 0",
            "@4 test @8 ACIS 7.0 @24 Sat Dec 12 14:00:00 2026",
            "1 9.9999999999999995e-007 1e-010",
            "body $-1 -1 $-1 $1 $-1 $-1 #",
            "lump $-1 -1 $-1 $-1 $2 $0 #",
            "shell $-1 -1 $-1 $-1 $-1 $3 $-1 $1 #",
            "face $-1 -1 $-1 $-1 $4 $2 $-1 $9 forward single #",
            "loop $-1 -1 $-1 $-1 $5 $3 #",
            "coedge $-1 -1 $-1 $5 $5 $-1 $6 forward $4 $-1 #",
            "edge $-1 -1 $-1 $7 0 $7 6.2831853071795862 $5 $8 forward @7 unknown #",
            "vertex $-1 -1 $-1 $6 $10 #",
            "ellipse-curve $-1 -1 $-1 5 5 0 0 0 1 3 0 0 1 I I #",
            "plane-surface $-1 -1 $-1 0 0 0 0 0 1 1 0 0 forward_v I I I I #",
            "point $-1 -1 $-1 8 5 0 #",
            "End-of-ACIS-data",
            "");

    /**
     * JUnit supplies a new temporary directory for each test, so the files written by one test do
     * not affect another.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void startLikeTheViewer()
    {
        // The status bar's texts, which the load rows use for errors.
        Messages.addBundle("de.torrino.ac.view.swing.SwingBasicResourceBundle");
        // The viewer opens ACIS files only when started with -Ddebug=true; the loader reads it once.
        System.setProperty("debug", "true");
        try {
            // Reading the static field makes Java initialise BasicAcDrawingLoader, so the loader
            // reads the debug property while it is still set; clearing it afterwards does not undo
            // what the loader has read.
            assertInstanceOf(BasicAcDrawingLoader.class, BasicAcDrawingLoader.cachingLoader);
        } finally {
            // The property is cleared even when the assertion fails, so it does not stay set for
            // other tests in the same JVM.
            System.clearProperty("debug");
        }
    }

    /** Writes the file and loads it as the display's load task does, logging to a load row. */
    private Drawing open(String name, String content, Document log) throws Exception
    {
        // Using the temporary directory lets the external-reference test place sub/b.dxf beside
        // the drawing.
        final Path file = dir.resolve(name);
        Files.writeString(file, content, StandardCharsets.US_ASCII);
        return ConversionUtils.convertString(BasicAcDrawingLoader.cachingLoader, file.toString(),
                LoaderSettings.DEFAULT_INSTANCE, log, null, null);
    }

    /** The settings the viewer's window hands to its views. */
    private static ViewSettings viewerSettings() throws Exception
    {
        // The settings are read from the private static field viewSettingsSource of ViewerFrame;
        // setAccessible allows the read, and get(null) works because the field is static.
        final Field field = Class.forName("de.torrino.ac.swing.ViewerFrame").getDeclaredField("viewSettingsSource");
        field.setAccessible(true);
        return (ViewSettings) field.get(null);
    }

    /** The spatial model the display's load task builds from the view settings. */
    private static SubtreeModel modelOf(Drawing drawing, ViewSettings s)
    {
        // Most ModelSettings arguments come from the view settings, as the comment above says; the
        // two zeros, the hatch line limit, all display flags and the true are fixed values.
        return new SubtreeModel(drawing, Collections.emptyList(), new ModelSettings(s.getCircleSegments(),
                s.isUsingLinestyles(), s.isUsingLineWeight(), s.isUsingPointShapes(), s.isPickingEnabled(), 0, 0,
                Hatch.MAX_HATCH_LINES, DisplayFlag.allFlags, s.isUse3dViews(), s.isUse3dViewports(),
                s.isDrawingProxyGraphics(), true, SampleSettings.fromInt(s.getNurbsCurveAccuracy()),
                SampleSettings.fromInt(s.getNurbsSurfaceIsoLineAccuracy()), s.getNurbsSurfaceIsoLineDensity()));
    }

    @Test
    void opensADxfFileAndDrawsItInTheView() throws Exception
    {
        final Document log = new LoaderPanel().addLoader("drawing.dxf");
        final Drawing drawing = open("drawing.dxf", DXF, log);
        final ViewSettings settings = viewerSettings();
        final SubtreeModel model = modelOf(drawing, settings);
        // The line spans x 0 to 10 and y 0 to 5, and the circle spans 3 to 7 on both axes, so the
        // drawing is 10 wide and 0 to 7, that is 7, high.
        final Bounds3D bounds = model.getFirst().getDrawing();
        assertEquals(10.0, bounds.getMaxX() - bounds.getMinX(), 1e-9);
        assertEquals(7.0, bounds.getMaxY() - bounds.getMinY(), 1e-9);

        final ProjectionManipulatorView view = new ProjectionManipulatorView(
                new GroupedLayerView(model, LayerGrouping.fallbackGrouping, true), settings, log, 860921901547775L, 0L);
        view.setModel(model);
        // The component gets the same 200 × 150 size as the image, so paintView draws over the
        // whole image.
        view.getSpatialView().getComponent().setSize(200, 150);
        final BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        view.getSpatialView().paintView(g);
        g.dispose();
        // The drawing fits the view, so lines are painted on the background around its centre.
        final int background = settings.getBackgroundColor().getRGB();
        int left = 0;
        int right = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getRGB(x, y) != background) {
                    // Pixels are split at x = 100, half the image width; a drawing centred in the
                    // view leaves painted pixels on both sides.
                    if (x < 100) {
                        left++;
                    } else {
                        right++;
                    }
                }
            }
        }
        assertTrue(left > 0 && right > 0, "left " + left + ", right " + right);
    }

    @Test
    void opensASatFileAsTheOutlinesOfItsFaces() throws Exception
    {
        // The face's four straight edges, from (0,0,0) round to (0,5,0), are expected to become
        // one Polyline3D on a layer named BOUNDARY.
        final Drawing drawing = open("square.sat", SAT, new LoaderPanel().addLoader("square.sat"));
        final List<Entity<?>> entities = List.copyOf(drawing.getEntities().getModelSpaceEntities());
        assertEquals(1, entities.size());
        final Polyline3D outline = (Polyline3D) entities.get(0);
        assertEquals("BOUNDARY", ((SymbolTableRecordBase<?>) outline.getLayer()).getName());
        assertTrue(drawing.hasLayer("BOUNDARY"));
        // The outline runs through each corner of the rectangle.
        for (final Point3 corner : List.of(Point3.of(10, 0, 0), Point3.of(10, 5, 0), Point3.of(0, 5, 0))) {
            assertTrue(outline.getVertices(v -> true).stream().anyMatch(v -> v.getPoint().distanceTo(corner) < 1e-9),
                    "corner " + corner);
        }
        final Bounds3D bounds = modelOf(drawing, viewerSettings()).getFirst().getDrawing();
        assertEquals(0.0, bounds.getMinX(), 1e-6);
        assertEquals(10.0, bounds.getMaxX(), 1e-6);
        assertEquals(5.0, bounds.getMaxY() - bounds.getMinY(), 1e-6);
    }

    @Test
    void opensASatFaceBoundedByAFullCircle() throws Exception
    {
        final Drawing drawing = open("disc.sat", SAT_CIRCLE, new LoaderPanel().addLoader("disc.sat"));
        final List<Entity<?>> entities = List.copyOf(drawing.getEntities().getModelSpaceEntities());
        assertEquals(1, entities.size());
        // The single edge starts and ends at the same vertex and runs over the parameters 0 to 2π,
        // so its outline is expected to be closed.
        assertTrue(((Polyline3D) entities.get(0)).isClosed());
        // The outline is sampled, so its extent is the circle's within the sampling's chord error.
        final Bounds3D bounds = modelOf(drawing, viewerSettings()).getFirst().getDrawing();
        // A circle of radius 3 around (5,5) spans x 2 to 8 and y 2 to 8, which gives 2 as the
        // smallest x and 6 as the width and height.
        assertEquals(2.0, bounds.getMinX(), 1e-2);
        assertEquals(6.0, bounds.getMaxX() - bounds.getMinX(), 1e-2);
        assertEquals(6.0, bounds.getMaxY() - bounds.getMinY(), 1e-2);
    }

    @Test
    void drawsAnExternalReferenceFoundByItsPathRelativeToTheDrawing() throws Exception
    {
        Files.createDirectory(dir.resolve("sub"));
        // The block refers to the file as sub\b.dxf with a backslash, while the file is created
        // here through Path.resolve; the test expects the loader to find it either way.
        Files.writeString(dir.resolve("sub").resolve("b.dxf"), DXF, StandardCharsets.US_ASCII);
        final Drawing drawing = open("a.dxf", XREF, new LoaderPanel().addLoader("a.dxf"));
        // The line and circle of b.dxf, (0,0) to (10,7), moved to the insert point.
        final Bounds3D bounds = modelOf(drawing, viewerSettings()).getFirst().getDrawing();
        // The bounds of b.dxf, 0 to 10 by 0 to 7, are moved by the insert point (50,30), so x
        // starts at 50 and y ends at 37.
        assertEquals(50.0, bounds.getMinX(), 1e-6);
        assertEquals(37.0, bounds.getMaxY(), 1e-6);
    }

    @Test
    void refusesAFileOfUnknownFormat()
    {
        // The text has none of the DXF group structure, and no log row is passed.
        assertThrows(ResourceException.class, () -> open("notes.dxf", "Nothing but words.\n", null));
    }

    @Test
    void failsOnADxfFileCutInsideAGroup()
    {
        // The file ends after the group code of its last group.
        final String cut = DXF.substring(0, DXF.lastIndexOf("EOF"));
        // lastIndexOf finds the final EOF, so the cut text ends with the group code 0 and no value
        // after it.
        assertThrows(DrawingException.class, () -> open("cut.dxf", cut, null));
    }
}
