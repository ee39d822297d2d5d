/*
 * Reads small DXF texts through the Drawing constructor and checks the result. A file with only an
 * ENTITIES section still gets a header and default tables, and a file cut before EOF fails. An
 * open cubic spline-fit polyline is sampled from its first to its last control point. Two tests
 * build their drawings in other ways: one creates a drawing whose active viewport is fitted to a
 * line, and one reads an XRECORD whose first 280 group sets the duplicate action while the
 * following tags are kept as data.
 */
package de.torrino.cad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.torrino.ac.database.Camera;
import de.torrino.ac.database.DimDuplicateAction;
import de.torrino.ac.database.Entity;
import de.torrino.ac.database.Line;
import de.torrino.ac.database.Polyline2d;
import de.torrino.ac.database.ViewportEntity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.PlanePoint;
import unnamed.Point3D;
import unnamed.ListLike;
import unnamed.SampleSettings;
import unnamed.Tag;

class DxfReadingTest
{
    /** A file of the oldest form: only an ENTITIES section with one line. */
    private static final String LINE_ONLY = String.join("\n",
            "0", "SECTION", "2", "ENTITIES",
            "0", "LINE", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "11", "10.0", "21", "5.0", "31", "0.0",
            "0", "ENDSEC", "0", "EOF", "");

    static Drawing read(String dxf) throws Exception
    {
        // The DXF text is turned into US-ASCII bytes and read with the default loader settings.
        return new Drawing(new ByteArrayInputStream(dxf.getBytes(StandardCharsets.US_ASCII)), null, null,
                LoaderSettings.DEFAULT_INSTANCE);
    }

    @Test
    void readsAFileWithoutHeaderAndTables() throws Exception
    {
        final Drawing drawing = read(LINE_ONLY);
        // The model-space entities are copied into a List so they can be counted and indexed.
        final List<Entity<?>> entities = List.copyOf(drawing.getEntities().getModelSpaceEntities());
        assertEquals(1, entities.size());
        final Line line = (Line) entities.get(0);
        assertEquals(10.0, line.getEndPoint().getX(), 1e-9);
        assertEquals(5.0, line.getEndPoint().getY(), 1e-9);
        // Default tables stand in for the missing TABLES section.
        assertNotNull(drawing.getLayer("0"));
        assertNotNull(drawing.getHeader());
    }

    @Test
    void failsOnAFileCutBeforeItsEnd()
    {
        // indexOf finds the EOF group after ENDSEC, so the cut text keeps the whole section but
        // ends without EOF.
        final String cut = LINE_ONLY.substring(0, LINE_ONLY.indexOf("0\nEOF"));
        assertThrows(DocumentException.class, () -> read(cut));
    }

    @Test
    void readsAnOpenCubicSplineFitPolylineAsACurveFromItsFirstToItsLastControlPoint() throws Exception
    {
        // Group 70 = 4 marks the polyline as spline fit, and 75 = 6 selects a cubic B-spline. Each
        // vertex has flag 16, a spline control point, and the four control points run (0,0),
        // (10,0), (10,10), (0,10).
        final Drawing drawing = read(String.join("\n", "0", "SECTION", "2", "ENTITIES",
                "0", "POLYLINE", "8", "0", "66", "1", "10", "0.0", "20", "0.0", "30", "0.0", "70", "4", "75", "6",
                "0", "VERTEX", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "70", "16",
                "0", "VERTEX", "8", "0", "10", "10.0", "20", "0.0", "30", "0.0", "70", "16",
                "0", "VERTEX", "8", "0", "10", "10.0", "20", "10.0", "30", "0.0", "70", "16",
                "0", "VERTEX", "8", "0", "10", "0.0", "20", "10.0", "30", "0.0", "70", "16",
                "0", "SEQEND", "8", "0",
                "0", "ENDSEC", "0", "EOF", ""));
        final Polyline2d polyline = (Polyline2d) drawing.getEntities().getModelSpaceEntities().iterator().next();
        // The test expects an open cubic spline to start at its first control point and end at its
        // last, so the first sample should be (0,0) and the last (0,10).
        final ListLike<PlanePoint> points = polyline.getCurve().sample(SampleSettings.EIGHT_POINTS);
        assertEquals(0.0, points.get(0).getX(), 1e-9);
        assertEquals(0.0, points.get(0).getY(), 1e-9);
        assertEquals(0.0, points.get(points.size() - 1).getX(), 1e-9);
        assertEquals(10.0, points.get(points.size() - 1).getY(), 1e-9);
    }

    @Test
    void activeViewportShowsTheWholeModel()
    {
        final Drawing drawing = Drawing.create(DocumentVersion.V2000, true, null, LoaderSettings.DEFAULT_INSTANCE);
        final Line line = new Line(drawing);
        line.setStartPoint(new Point3D(0, 0, 0));
        line.setEndPoint(new Point3D(10, 5, 0));
        drawing.getEntities().add(line);
        // The line spans 10 by 5, and the viewport is expected to get height 5 and aspect ratio 10
        // / 5 = 2. getFitTolerance is expected to return (5, 2.5), the midpoint of that extent.
        drawing.syncActiveViewport();
        final ViewportEntity active = drawing.getViewport("*Active");
        assertEquals(5.0, active.getViewHeight(), 1e-9);
        assertEquals(2.0, active.getViewAspectRatio(), 1e-9);
        assertEquals(5.0, active.getFitTolerance().getX(), 1e-9);
        assertEquals(2.5, active.getFitTolerance().getY(), 1e-9);
    }

    @Test
    void xrecordKeepsDataTagsWithTheDuplicateFlagsCode() throws Exception
    {
        // The header sets version AC1015 before the OBJECTS section. The XRECORD's first 280
        // group, 1, is expected as the duplicate action, and the groups 280 7 and 1 text are
        // expected as its two data tags.
        final Drawing drawing = read(String.join("\n",
                "0", "SECTION", "2", "HEADER", "9", "$ACADVER", "1", "AC1015", "0", "ENDSEC",
                "0", "SECTION", "2", "OBJECTS",
                "0", "XRECORD", "5", "1A", "100", "AcDbXrecord", "280", "1", "280", "7", "1", "text",
                "0", "ENDSEC", "0", "EOF", ""));
        // The XRECORD object is looked up as the first object of class Camera.
        final Camera xrecord = drawing.getObjects().getObjects().stream()
                .filter(Camera.class::isInstance).map(Camera.class::cast).findFirst().orElseThrow();
        // fromIndex is given NotApplicable as its second argument, and the code 1 read from the
        // file is compared through it.
        assertEquals(DimDuplicateAction.fromIndex(1, DimDuplicateAction.NotApplicable), xrecord.getDuplicateAction());
        final List<Tag> tags = xrecord.getTags();
        assertEquals(2, tags.size());
        assertEquals(280, tags.get(0).getGroupCode());
        assertEquals("7", tags.get(0).getValueString());
    }
}
