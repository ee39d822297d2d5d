package de.torrino.ac.model.standard.spatial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.Attributes;
import unnamed.Transform;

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

    private static List<SpatialElement> build(final String dxf) throws Exception
    {
        final Drawing drawing = new Drawing(new ByteArrayInputStream(dxf.getBytes(StandardCharsets.US_ASCII)), null,
                null, LoaderSettings.DEFAULT_INSTANCE);
        final ModelBuilder builder = new ModelBuilder();
        builder.build(drawing);
        return ((SpatialGroup2) builder.getModelElement()).getChildren();
    }

    @Test
    void placesAnInsertByItsCellTransformFromTheBlockBasePoint() throws Exception
    {
        final Attributes bounds = build(INSERT_AND_BULGE).get(0).computeDefault(Transform.IDENTITY, null);
        assertEquals(20, bounds.getMin().getX(), 1e-9);
        assertEquals(70, bounds.getMin().getY(), 1e-9);
        assertEquals(20, bounds.getMax().getX(), 1e-9);
        assertEquals(90, bounds.getMax().getY(), 1e-9);
    }

    @Test
    void drawsABulgedSegmentAsAnArc() throws Exception
    {
        final Attributes bounds = build(INSERT_AND_BULGE).get(1).computeDefault(Transform.IDENTITY, null);
        assertEquals(-5, bounds.getMin().getY(), 1e-3);
        assertEquals(0, bounds.getMax().getY(), 1e-9);
    }

    @Test
    void buildsAnElementForEachEntity() throws Exception
    {
        final Drawing drawing = new Drawing(new ByteArrayInputStream(DXF.getBytes(StandardCharsets.US_ASCII)), null,
                null, LoaderSettings.DEFAULT_INSTANCE);
        final ModelBuilder builder = new ModelBuilder();
        builder.build(drawing);
        final List<SpatialElement> children = ((SpatialGroup2) builder.getModelElement()).getChildren();
        assertEquals(3, children.size());
        assertInstanceOf(ElementGroup.class, children.get(0));
        assertInstanceOf(PointNode.class, children.get(1));
        // The hatch is its filled shape, placed in the hatch's plane.
        final List<SpatialElement> hatch = ((SpatialGroup2) children.get(2)).getChildren();
        assertEquals(1, hatch.size());
        assertInstanceOf(ShapeEntity.class, hatch.get(0));
    }
}
