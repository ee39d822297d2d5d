/*
 * Turns complete DXF texts into a Drawing, runs ModelBuilder over it and checks the elements it
 * builds, mostly through their default bounds under the identity transform. The build helpers
 * parse the text and return the model element's children in entity order, and other test classes
 * in this package call them too. The cases cover line type dashes, block inserts and arrays,
 * bulges, raster image frames and clipping, a paper space viewport, polyface meshes, multilines
 * and a circle with a downward extrusion. The viewport test uses the builder's paper element,
 * viewports and paper layouts, which are read only after build has run.
 */
package de.torrino.ac.model.standard.spatial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;
import de.torrino.ac.database.DisplayFlag;
import de.torrino.ac.database.Hatch;
import de.torrino.ac.model.standard.ModelSettings;
import de.torrino.drawing.model.DrawParams;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.Bounds3DBuilder;
import unnamed.PolylineCurve;
import unnamed.Point3;
import unnamed.Transform;

/**
 * Each fixture is a DXF text of group code and value lines joined by newlines. Tests that vary a
 * fixture use String.replace on an exact run of those lines, so any change to a fixture must keep
 * those runs intact or the replacement silently does nothing.
 */
class ModelBuilderTest
{
    /** A line, a point and a solid hatch over the unit square. */
    private static final String DXF = String.join("\n",
            "0", "SECTION", "2", "ENTITIES",
            "0", "LINE", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "11", "10.0", "21", "5.0", "31", "0.0",
            "0", "POINT", "8", "0", "10", "3.0", "20", "4.0", "30", "0.0",
            "0", "HATCH", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "210", "0.0", "220", "0.0", "230", "1.0",
            "2", "SOLID", "70", "1", "71", "0", "91", "1", "92", "2", "72", "0", "73", "1", "93", "4",
            "10", "0.0", "20", "0.0", "10", "1.0", "20", "0.0", "10", "1.0", "20", "1.0", "10", "0.0", "20", "1.0",
            "97", "0", "75", "0", "76", "1", "98", "0",
            "0", "ENDSEC", "0", "EOF", "");

    /**
     * Block B, a line from its base point (5,0) to (15,0), inserted at (20,70) scaled 2 and turned
     * 90°; and an open polyline from (0,0) to (10,0) whose segment bulges by 1, a half circle.
     */
    private static final String INSERT_AND_BULGE = String.join("\n",
            "0", "SECTION", "2", "BLOCKS",
            "0", "BLOCK", "8", "0", "2", "B", "70", "0", "10", "5.0", "20", "0.0", "30", "0.0", "3", "B",
            "0", "LINE", "8", "0", "10", "5.0", "20", "0.0", "30", "0.0", "11", "15.0", "21", "0.0", "31", "0.0",
            "0", "ENDBLK", "8", "0", "0", "ENDSEC",
            "0", "SECTION", "2", "ENTITIES",
            "0", "INSERT", "8", "0", "2", "B", "10", "20.0", "20", "70.0", "30", "0.0",
            "41", "2.0", "42", "2.0", "43", "2.0", "50", "90.0",
            "0", "LWPOLYLINE", "8", "0", "90", "2", "70", "0", "10", "0.0", "20", "0.0", "42", "1.0", "10", "10.0", "20", "0.0",
            "0", "ENDSEC", "0", "EOF", "");

    /** An image of 20 x 10 pixels of half a unit each at (1,2), its definition missing. */
    private static final String IMAGE = String.join("\n",
            "0", "SECTION", "2", "ENTITIES",
            "0", "IMAGE", "8", "0", "100", "AcDbEntity", "100", "AcDbRasterImage", "90", "0",
            "10", "1.0", "20", "2.0", "30", "0.0", "11", "0.5", "21", "0.0", "31", "0.0",
            "12", "0.0", "22", "0.5", "32", "0.0", "13", "20.0", "23", "10.0", "70", "7", "280", "0",
            "0", "ENDSEC", "0", "EOF", "");

    /**
     * A model line from (0,0) to (100,0), seen at scale 1 around (50,0) through a paper space
     * viewport of 200 x 150 centred at (150,120), on the paper space layout "Sheet1".
     */
    private static final String VIEWPORT = String.join("\n",
            "0", "SECTION", "2", "TABLES", "0", "TABLE", "2", "BLOCK_RECORD",
            "0", "BLOCK_RECORD", "5", "1B", "100", "AcDbSymbolTableRecord", "100", "AcDbBlockTableRecord", "2", "*Paper_Space",
            "0", "ENDTAB", "0", "ENDSEC",
            "0", "SECTION", "2", "BLOCKS",
            "0", "BLOCK", "5", "1C", "330", "1B", "8", "0", "2", "*Paper_Space", "70", "0", "10", "0.0", "20", "0.0", "30", "0.0",
            "0", "ENDBLK", "5", "1D", "330", "1B", "8", "0", "0", "ENDSEC",
            "0", "SECTION", "2", "ENTITIES",
            "0", "LINE", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "11", "100.0", "21", "0.0", "31", "0.0",
            "0", "VIEWPORT", "8", "0", "67", "1", "100", "AcDbEntity", "100", "AcDbViewport",
            "10", "150.0", "20", "120.0", "30", "0.0", "40", "200.0", "41", "150.0", "68", "1", "69", "2",
            "12", "50.0", "22", "0.0", "45", "150.0",
            "0", "ENDSEC",
            "0", "SECTION", "2", "OBJECTS",
            "0", "DICTIONARY", "5", "C", "100", "AcDbDictionary", "3", "ACAD_LAYOUT", "350", "1A",
            "0", "DICTIONARY", "5", "1A", "100", "AcDbDictionary", "3", "Sheet1", "350", "1E",
            "0", "LAYOUT", "5", "1E", "100", "AcDbPlotSettings", "100", "AcDbLayout", "1", "Sheet1", "330", "1B",
            "0", "ENDSEC", "0", "EOF", "");

    /** A polyface mesh of four triangles around (5,5,5), one edge hidden. */
    private static final String MESH = String.join("\n",
            "0", "SECTION", "2", "ENTITIES",
            "0", "POLYLINE", "8", "0", "66", "1", "10", "0.0", "20", "0.0", "30", "0.0", "70", "64", "71", "5", "72", "4",
            "0", "VERTEX", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "70", "192",
            "0", "VERTEX", "8", "0", "10", "10.0", "20", "0.0", "30", "0.0", "70", "192",
            "0", "VERTEX", "8", "0", "10", "10.0", "20", "10.0", "30", "0.0", "70", "192",
            "0", "VERTEX", "8", "0", "10", "0.0", "20", "10.0", "30", "0.0", "70", "192",
            "0", "VERTEX", "8", "0", "10", "5.0", "20", "5.0", "30", "5.0", "70", "192",
            "0", "VERTEX", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "70", "128", "71", "1", "72", "2", "73", "5",
            "0", "VERTEX", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "70", "128", "71", "2", "72", "3", "73", "5",
            "0", "VERTEX", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "70", "128", "71", "3", "72", "4", "73", "5",
            "0", "VERTEX", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "70", "128", "71", "4", "72", "1", "73", "-5",
            "0", "SEQEND", "8", "0",
            "0", "ENDSEC", "0", "EOF", "");

    /** Block B inserted at (0,0) as an array of 2 columns 20 apart and 3 rows 8 apart. */
    private static final String ARRAY = String.join("\n",
            "0", "SECTION", "2", "BLOCKS",
            "0", "BLOCK", "8", "0", "2", "B", "70", "0", "10", "5.0", "20", "0.0", "30", "0.0", "3", "B",
            "0", "LINE", "8", "0", "10", "5.0", "20", "0.0", "30", "0.0", "11", "15.0", "21", "0.0", "31", "0.0",
            "0", "ENDBLK", "8", "0", "0", "ENDSEC",
            "0", "SECTION", "2", "ENTITIES",
            "0", "INSERT", "8", "0", "2", "B", "10", "0.0", "20", "0.0", "30", "0.0",
            "70", "2", "71", "3", "44", "20.0", "45", "8.0",
            "0", "ENDSEC", "0", "EOF", "");

    /** A circle of radius 5 round (10,50) in the plane whose normal points down, so round (-10,50). */
    private static final String MIRRORED_CIRCLE = String.join("\n",
            "0", "SECTION", "2", "ENTITIES",
            "0", "CIRCLE", "8", "0", "10", "10.0", "20", "50.0", "30", "0.0", "40", "5.0",
            "210", "0.0", "220", "0.0", "230", "-1.0",
            "0", "ENDSEC", "0", "EOF", "");

    /**
     * A two-line STANDARD multiline style and a multiline from (0,0) to (10,0) whose vertices carry
     * one element record each.
     */
    private static final String MLINE = String.join("\n",
            "0", "SECTION", "2", "HEADER", "9", "$ACADVER", "1", "AC1015", "0", "ENDSEC",
            "0", "SECTION", "2", "ENTITIES",
            "0", "MLINE", "5", "30", "8", "0", "100", "AcDbEntity", "100", "AcDbMline", "2", "STANDARD", "340", "20",
            "40", "1.0", "70", "0", "71", "1", "72", "2", "73", "2", "10", "0.0", "20", "0.0", "30", "0.0",
            "210", "0.0", "220", "0.0", "230", "1.0",
            "11", "0.0", "21", "0.0", "31", "0.0", "12", "1.0", "22", "0.0", "32", "0.0", "13", "0.0", "23", "1.0", "33", "0.0",
            "74", "1", "41", "0.0", "75", "0",
            "11", "10.0", "21", "0.0", "31", "0.0", "12", "1.0", "22", "0.0", "32", "0.0", "13", "0.0", "23", "1.0", "33", "0.0",
            "74", "1", "41", "0.0", "75", "0",
            "0", "ENDSEC",
            "0", "SECTION", "2", "OBJECTS",
            "0", "MLINESTYLE", "5", "20", "100", "AcDbMlineStyle", "2", "STANDARD", "70", "0", "3", "", "62", "256",
            "51", "90.0", "52", "90.0", "71", "2", "49", "0.5", "62", "256", "6", "BYLAYER", "49", "-0.5", "62", "256",
            "6", "BYLAYER",
            "0", "ENDSEC", "0", "EOF", "");

    /**
     * A two-line multiline style with round end caps and a multiline from (0,0) to (10,0) and up to
     * (10,10), its lines 1 apart.
     */
    private static final String TURNED_MLINE = String.join("\n",
            "0", "SECTION", "2", "HEADER", "9", "$ACADVER", "1", "AC1015", "0", "ENDSEC",
            "0", "SECTION", "2", "ENTITIES",
            "0", "MLINE", "5", "30", "8", "0", "100", "AcDbEntity", "100", "AcDbMline", "2", "ROUND", "340", "20",
            "40", "1.0", "70", "0", "71", "1", "72", "3", "73", "2", "10", "0.0", "20", "0.0", "30", "0.0",
            "210", "0.0", "220", "0.0", "230", "1.0",
            "11", "0.0", "21", "0.0", "31", "0.0", "12", "1.0", "22", "0.0", "32", "0.0", "13", "0.0", "23", "1.0", "33", "0.0",
            "74", "0", "75", "0", "74", "0", "75", "0",
            "11", "10.0", "21", "0.0", "31", "0.0", "12", "0.0", "22", "1.0", "32", "0.0", "13", "-1.0", "23", "1.0", "33", "0.0",
            "74", "0", "75", "0", "74", "0", "75", "0",
            "11", "10.0", "21", "10.0", "31", "0.0", "12", "0.0", "22", "1.0", "32", "0.0", "13", "-1.0", "23", "0.0", "33", "0.0",
            "74", "0", "75", "0", "74", "0", "75", "0",
            "0", "ENDSEC",
            "0", "SECTION", "2", "OBJECTS",
            "0", "MLINESTYLE", "5", "20", "100", "AcDbMlineStyle", "2", "ROUND", "70", "1024", "3", "", "62", "256",
            "51", "90.0", "52", "90.0", "71", "2", "49", "0.5", "62", "256", "6", "BYLAYER", "49", "-0.5", "62", "256",
            "6", "BYLAYER",
            "0", "ENDSEC", "0", "EOF", "");

    /**
     * Line type DASHED, a dash of 0.5 and a gap of 0.25, at $LTSCALE 2, on a line from (0,0) to
     * (14,0) whose own line type scale is 2: five dashes of 2 and gaps of 1.
     */
    private static final String DASHED_LINE = String.join("\n",
            "0", "SECTION", "2", "HEADER", "9", "$LTSCALE", "40", "2.0", "0", "ENDSEC",
            "0", "SECTION", "2", "TABLES", "0", "TABLE", "2", "LTYPE",
            "0", "LTYPE", "2", "DASHED", "70", "0", "3", "", "72", "65", "73", "2", "40", "0.75",
            "49", "0.5", "74", "0", "49", "-0.25", "74", "0",
            "0", "ENDTAB", "0", "ENDSEC",
            "0", "SECTION", "2", "ENTITIES",
            "0", "LINE", "8", "0", "6", "DASHED", "48", "2.0",
            "10", "0.0", "20", "0.0", "30", "0.0", "11", "14.0", "21", "0.0", "31", "0.0",
            "0", "ENDSEC", "0", "EOF", "");

    /**
     * Builds with the settings of a new ModelSettings.
     */
    static List<SpatialElement> build(final String dxf) throws Exception
    {
        return build(dxf, new ModelSettings());
    }

    /**
     * Builds the model of the DXF text with the given settings and returns the children of the
     * model element, one per entity in file order. An entity yields an element or a group, which
     * callers cast as they need.
     */
    static List<SpatialElement> build(final String dxf, final ModelSettings settings) throws Exception
    {
        // The text is encoded as US-ASCII, so any character outside that set would reach the
        // loader as '?'.
        final Drawing drawing = new Drawing(new ByteArrayInputStream(dxf.getBytes(StandardCharsets.US_ASCII)), null,
                null, LoaderSettings.DEFAULT_INSTANCE);
        final ModelBuilder builder = new ModelBuilder();
        // The settings are set before build is called, the order every test here keeps.
        builder.setSettings(settings);
        builder.build(drawing);
        // The model element is cast to a group; a model element of another type would fail here
        // with a ClassCastException.
        return ((SpatialElementGroup) builder.getModelElement()).getChildren();
    }

    /**
     * Dash 0.5 and gap 0.25 scaled by $LTSCALE 2 and the line's own scale 2 become a dash of 2 and
     * a gap of 1, a period of 3. Along the 14 units of the line, dashes run over 0 to 2, 3 to 5, 6
     * to 8, 9 to 11 and 12 to 14: five of length 2.
     */
    @Test
    void drawsALineWithTheDashesOfItsLineType() throws Exception
    {
        final Drawing drawing = new Drawing(new ByteArrayInputStream(DASHED_LINE.getBytes(StandardCharsets.US_ASCII)),
                null, null, LoaderSettings.DEFAULT_INSTANCE);
        final ModelBuilder builder = new ModelBuilder();
        // The settings are given in full so the line is built with these values rather than the
        // defaults of new ModelSettings.
        builder.setSettings(new ModelSettings(36, true, false, false, false, 0, 0, Hatch.MAX_HATCH_LINES,
                DisplayFlag.allFlags, false, false, false, true, null, null, 0));
        builder.build(drawing);
        final List<Double> dashes = new ArrayList<>();
        // The painter records each drawn polyline's length instead of drawing it, so the test sees
        // how the line type split the line.
        final Painter painter = new BufferedPainter(RenderTarget.NONE, Transform.IDENTITY)
        {
            @Override
            public void drawPoints(final PolylineCurve<?> dash, final Color color, final double weight)
            {
                final List<Point3> ends = new ArrayList<>();
                dash.forEach(ends::add);
                // Each dash's length is its last point's x minus its first point's x, which holds
                // because the line runs left to right along y = 0. A dash with no points would
                // throw here.
                dashes.add(ends.get(ends.size() - 1).getX() - ends.get(0).getX());
            }
        };
        // The model element is drawn with the default context and draw parameters holding the
        // drawing's default layer.
        builder.getModelElement().draw(SpatialElement.DEFAULT_CONTEXT, painter,
                new DrawParams.DrawParamsHolder(drawing.getDefaultLayer()));
        // Five calls to drawPoints, one per dash, and no other polyline.
        assertEquals(5, dashes.size());
        for (final double dash : dashes)
        {
            assertEquals(2, dash, 1e-9);
        }
    }

    /**
     * The block line from (5,0) to (15,0), taken from the base point (5,0), becomes (0,0) to
     * (10,0). Scaled 2 it is (0,0) to (20,0), and turned 90° it is (0,0) to (0,20). Moved to
     * (20,70) it runs from (20,70) to (20,90), a vertical line at x 20.
     */
    @Test
    void placesAnInsertByItsCellTransformFromTheBlockBasePoint() throws Exception
    {
        // Element 0 is the insert; element 1 is the bulged polyline.
        final Bounds3DBuilder bounds = build(INSERT_AND_BULGE).get(0).computeDefault(Transform.IDENTITY, null);
        assertEquals(20, bounds.getMin().getX(), 1e-9);
        assertEquals(70, bounds.getMin().getY(), 1e-9);
        assertEquals(20, bounds.getMax().getX(), 1e-9);
        assertEquals(90, bounds.getMax().getY(), 1e-9);
    }

    /**
     * Block flag 2 marks attribute definitions, and the ATTDEF with flag 70 = 0 is not constant.
     * Its text at y 5 would lift the top of the bounds above 0, so a top of 0 shows that only the
     * line (0,0) to (10,0) was drawn.
     */
    @Test
    void leavesOutTheNonConstantAttributeDefinitionOfABlockInItsInsert() throws Exception
    {
        final Bounds3DBuilder bounds = build(String.join("\n", "0", "SECTION", "2", "BLOCKS",
                "0", "BLOCK", "8", "0", "2", "B", "70", "2", "10", "0.0", "20", "0.0", "30", "0.0", "3", "B",
                "0", "LINE", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "11", "10.0", "21", "0.0", "31", "0.0",
                "0", "ATTDEF", "8", "0", "10", "0.0", "20", "5.0", "30", "0.0", "40", "1.0", "1", "X", "2", "VAR", "70", "0",
                "0", "ENDBLK", "8", "0", "0", "ENDSEC", "0", "SECTION", "2", "ENTITIES",
                "0", "INSERT", "8", "0", "2", "B", "10", "0.0", "20", "0.0", "30", "0.0",
                "0", "ENDSEC", "0", "EOF", "")).get(0).computeDefault(Transform.IDENTITY, null);
        assertEquals(0, bounds.getMax().getY(), 1e-9);
    }

    @Test
    void drawsABulgedSegmentAsAnArc() throws Exception
    {
        // Bulge 1 on the chord from (0,0) to (10,0) is a half circle of radius 5 round (5,0).
        // Going counterclockwise from (0,0) to (10,0), it passes below the chord through (5,-5),
        // so y runs from -5 to 0.
        final Bounds3DBuilder bounds = build(INSERT_AND_BULGE).get(1).computeDefault(Transform.IDENTITY, null);
        assertEquals(-5, bounds.getMin().getY(), 1e-3);
        assertEquals(0, bounds.getMax().getY(), 1e-9);
    }

    /**
     * The pixel vectors (0.5,0) and (0,0.5) scale the 20 by 10 pixels to 10 by 5 units. Placed at
     * (1,2), the frame spans x 1 to 11 and y 2 to 7.
     */
    @Test
    void drawsTheFrameOfAnImageWhosePictureIsMissing() throws Exception
    {
        final Bounds3DBuilder bounds = build(IMAGE).get(0).computeDefault(Transform.IDENTITY, null);
        assertEquals(1, bounds.getMin().getX(), 1e-9);
        assertEquals(2, bounds.getMin().getY(), 1e-9);
        assertEquals(11, bounds.getMax().getX(), 1e-9);
        assertEquals(7, bounds.getMax().getY(), 1e-9);
    }

    @Test
    void clipsAnImageByATwoCornerRectangleAsByThePolygonOfItsCorners() throws Exception
    {
        final String unclipped = String.join("\n", "280", "0", "0", "ENDSEC");
        // Clip type 71 = 1 with two vertices gives the rectangle by its opposite pixel corners
        // (-0.5,-0.5) and (9.5,3.5).
        final String rectangle = IMAGE.replace(unclipped, String.join("\n", "280", "1", "71", "1", "91", "2",
                "14", "-0.5", "24", "-0.5", "14", "9.5", "24", "3.5", "0", "ENDSEC"));
        // Clip type 71 = 2 with four vertices gives the polygon of the same four corners.
        final String polygon = IMAGE.replace(unclipped, String.join("\n", "280", "1", "71", "2", "91", "4",
                "14", "-0.5", "24", "-0.5", "14", "9.5", "24", "-0.5", "14", "9.5", "24", "3.5", "14", "-0.5", "24", "3.5",
                "0", "ENDSEC"));
        final Bounds3DBuilder byRectangle = build(rectangle).get(0).computeDefault(Transform.IDENTITY, null);
        final Bounds3DBuilder byPolygon = build(polygon).get(0).computeDefault(Transform.IDENTITY, null);
        // The rectangle's corners lie half a pixel, a quarter unit, beside the polygon's.
        assertEquals(byPolygon.getMin().getY(), byRectangle.getMin().getY(), 0.25 + 1e-9);
        assertEquals(byPolygon.getMax().getY(), byRectangle.getMax().getY(), 0.25 + 1e-9);
    }

    /**
     * The viewport centred at (150,120) with size 200 by 150 spans x 50 to 250 and y 45 to 195. A
     * view height of 150 in a viewport 150 high is scale 1, which shows the model line from 0 to
     * 100 round x 50 within the 200 units of width.
     */
    @Test
    void showsTheModelThroughAPaperSpaceViewport() throws Exception
    {
        final Drawing drawing = new Drawing(new ByteArrayInputStream(VIEWPORT.getBytes(StandardCharsets.US_ASCII)),
                null, null, LoaderSettings.DEFAULT_INSTANCE);
        final ModelBuilder builder = new ModelBuilder();
        // Build runs with the builder's own settings, as no setSettings call precedes it.
        builder.build(drawing);
        // The viewport is the first child of the paper element, the *Paper_Space block the layout
        // refers to.
        final SpatialElement viewport = ((SpatialElementGroup) builder.getPaperElement()).getChildren().get(0);
        assertInstanceOf(Viewport.class, viewport);
        // The viewport holds the very model element, and so does the builder's viewport record,
        // which assertSame checks by identity.
        assertSame(builder.getModelElement(), viewport.getChildren().iterator().next());
        assertSame(builder.getModelElement(), builder.getViewports().iterator().next().getSpatial());
        assertEquals(1, builder.getViewports().size());
        // The single paper layout refers to the paper element and takes its name from the LAYOUT
        // object's group 1.
        assertSame(builder.getPaperElement(), builder.getPaperLayouts().iterator().next().getSpatial());
        assertEquals("Sheet1", builder.getPaperLayouts().iterator().next().getName());
        // The model line lies inside, so the viewport measures as its outline.
        final Bounds3DBuilder bounds = viewport.computeDefault(Transform.IDENTITY, null);
        assertEquals(50, bounds.getMin().getX(), 1e-9);
        assertEquals(45, bounds.getMin().getY(), 1e-9);
        assertEquals(250, bounds.getMax().getX(), 1e-9);
        assertEquals(195, bounds.getMax().getY(), 1e-9);
    }

    @Test
    void drawsTheVisibleEdgesOfAPolyfaceMesh() throws Exception
    {
        // Four triangles with three edges each give 12 edges. In the last face, vertex index -5
        // marks the edge that starts at vertex 5 as hidden, which leaves 11 children, one per
        // visible edge. Edges shared by two faces are counted for each face.
        assertEquals(11, ((SpatialElementGroup) build(MESH).get(0)).getChildren().size());
    }

    @Test
    void drawsAMultilineLineWithoutItsElementRecord() throws Exception
    {
        // The style has two lines but each vertex carries one element record, so the second line
        // has none. Two children show that both lines are still drawn.
        assertEquals(2, ((SpatialElementGroup) build(MLINE).get(0)).getChildren().size());
    }

    @Test
    void drawsNothingForAMultilineWhoseStyleHasNoElements() throws Exception
    {
        // Cuts the style's element count and both element definitions, leaving a style with no
        // lines. The replacement only takes effect while MLINE ends its style with exactly these
        // lines.
        final String dxf = MLINE.replace(String.join("\n", "71", "2", "49", "0.5", "62", "256", "6", "BYLAYER",
                "49", "-0.5", "62", "256", "6", "BYLAYER", "0", "ENDSEC"), String.join("\n", "0", "ENDSEC"));
        // With no lines to draw, the multiline's element has bounds that are not defined, rather
        // than bounds at a point.
        assertFalse(build(dxf).get(0).computeDefault(Transform.IDENTITY, null).isDefined());
    }

    @Test
    void buildsAnElementForEachEntity() throws Exception
    {
        // Parses the fixture holding a line, a point and a solid hatch, in that order.
        final Drawing drawing = new Drawing(new ByteArrayInputStream(DXF.getBytes(StandardCharsets.US_ASCII)), null,
                null, LoaderSettings.DEFAULT_INSTANCE);
        final ModelBuilder builder = new ModelBuilder();
        builder.build(drawing);
        final List<SpatialElement> children = ((SpatialElementGroup) builder.getModelElement()).getChildren();
        // One child per entity, in file order.
        assertEquals(3, children.size());
        // The line is built as a group, the point as a point node.
        assertInstanceOf(ElementGroup.class, children.get(0));
        assertInstanceOf(PointNode.class, children.get(1));
        // The hatch is its filled shape, placed in the hatch's plane.
        final List<SpatialElement> hatch = ((SpatialElementGroup) children.get(2)).getChildren();
        assertEquals(1, hatch.size());
        assertInstanceOf(ShapeEntity.class, hatch.get(0));
    }

    @Test
    void placesTheBlockInEachCellOfATwoColumnThreeRowArray() throws Exception
    {
        // Relative to the base point (5,0), the block line runs from (0,0) to (10,0). Columns at x
        // 0 and 20 and rows at y 0, 8 and 16 repeat it, so the bounds reach x 30 and y 16.
        final Bounds3DBuilder bounds = build(ARRAY).get(0).computeDefault(Transform.IDENTITY, null);
        assertEquals(0, bounds.getMin().getX(), 1e-9);
        assertEquals(0, bounds.getMin().getY(), 1e-9);
        assertEquals(30, bounds.getMax().getX(), 1e-9);
        assertEquals(16, bounds.getMax().getY(), 1e-9);
    }

    @Test
    void mirrorsACircleWhoseExtrusionPointsDown() throws Exception
    {
        // For the normal (0,0,-1), the DXF arbitrary axis rule gives the plane's x axis as
        // (-1,0,0) and its y axis as (0,1,0). So the plane point (10,50) is the world point
        // (-10,50), and radius 5 puts x from -15 to -5 and y from 45 to 55.
        final Bounds3DBuilder bounds = build(MIRRORED_CIRCLE).get(0).computeDefault(Transform.IDENTITY, null);
        assertEquals(-15, bounds.getMin().getX(), 1e-9);
        assertEquals(45, bounds.getMin().getY(), 1e-9);
        assertEquals(-5, bounds.getMax().getX(), 1e-9);
        assertEquals(55, bounds.getMax().getY(), 1e-9);
    }

    @Test
    void bulgesTheEndCapOfAMultilineAlongItsLastSegment() throws Exception
    {
        // With justification 0 the top line lies on the path, so on the last segment the two lines
        // run at x 10 and 11, which sets the maximum x of 11. The round end cap (style flag 1024)
        // joins their ends at y 10 as a half circle of radius 0.5 round (10.5,10), reaching y 10.5
        // in the direction of the last segment.
        final Bounds3DBuilder bounds = build(TURNED_MLINE).get(0).computeDefault(Transform.IDENTITY, null);
        assertEquals(10.5, bounds.getMax().getY(), 1e-9);
        assertEquals(11, bounds.getMax().getX(), 1e-9);
    }
}
