/*
 * Builds DXF entities into SpatialElement trees and checks the geometry through the bounds from
 * computeDefault with the identity transform. It covers SOLID, LEADER, wide LWPOLYLINE and
 * POLYLINE, MTEXT colour, the invisible edges of 3DFACE, SPLINE fit points and an invisible
 * CIRCLE. Parts whose drawing depends on a setting come back as ConditionalSpatial, whose getChild
 * gives NO_OP under a plain style and the real group when the model answers TRUE for
 * "Draw.Invisible".
 */
package de.torrino.ac.model.standard.spatial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.torrino.ac.database.AciColor;
import de.torrino.drawing.model.BasicStyle;
import de.torrino.drawing.model.ModelWrapper;

import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.Bounds3DBuilder;
import unnamed.Transform;

class ModelBuilderAnnotationTest
{
    /**
     * Each argument is one line, alternating group code and value; they are wrapped in an ENTITIES
     * section ended by ENDSEC and EOF, and the elements come back in entity order.
     */
    static List<SpatialElement> build(final String... entities) throws Exception
    {
        return ModelBuilderTest.build("0\nSECTION\n2\nENTITIES\n" + String.join("\n", entities) + "\n0\nENDSEC\n0\nEOF\n");
    }

    @Test
    void drawsASolidAsAShapeThroughItsCorners() throws Exception
    {
        // The corners (1,2), (5,2), (1,4) and (5,4) give bounds from 1 to 5 in x and from 2 to 4
        // in y.
        final SpatialElement solid = build("0", "SOLID", "8", "0", "10", "1.0", "20", "2.0", "30", "0.0",
                "11", "5.0", "21", "2.0", "31", "0.0", "12", "1.0", "22", "4.0", "32", "0.0",
                "13", "5.0", "23", "4.0", "33", "0.0").get(0);
        assertInstanceOf(ShapeEntity.class, ((SpatialElementGroup) solid).getChildren().get(0));
        final Bounds3DBuilder bounds = solid.computeDefault(Transform.IDENTITY, null);
        assertEquals(1, bounds.getMin().getX(), 1e-9);
        assertEquals(2, bounds.getMin().getY(), 1e-9);
        assertEquals(5, bounds.getMax().getX(), 1e-9);
        assertEquals(4, bounds.getMax().getY(), 1e-9);
    }

    @Test
    void drawsALeaderWithItsArrowHeadAtTheFirstVertex() throws Exception
    {
        // Two vertices, (0,0) and (10,0), with group 71 set to 1; the leader builds into a group
        // of two parts.
        final SpatialElement leader = build("0", "LEADER", "8", "0", "3", "Standard", "71", "1", "76", "2",
                "10", "0.0", "20", "0.0", "30", "0.0", "10", "10.0", "20", "0.0", "30", "0.0").get(0);
        final List<SpatialElement> parts = ((SpatialElementGroup) leader).getChildren();
        assertEquals(2, parts.size());
        // The second part is the arrow, running from x 0 at the first vertex to x 0.18 toward the
        // second vertex.
        final Bounds3DBuilder arrow = parts.get(1).computeDefault(Transform.IDENTITY, null);
        assertEquals(0, arrow.getMin().getX(), 1e-9);
        assertEquals(0.18, arrow.getMax().getX(), 1e-9);
    }

    @Test
    void drawsAWidePolylineAsABandOfItsWidth() throws Exception
    {
        // Group 43 gives a constant width of 2.0 along y = 0, so the band spans 1 on each side,
        // from -1 to 1.
        final SpatialElement polyline = build("0", "LWPOLYLINE", "8", "0", "90", "2", "70", "0", "43", "2.0",
                "10", "0.0", "20", "0.0", "10", "10.0", "20", "0.0").get(0);
        final Bounds3DBuilder bounds = polyline.computeDefault(Transform.IDENTITY, null);
        assertEquals(-1, bounds.getMin().getY(), 1e-9);
        assertEquals(1, bounds.getMax().getY(), 1e-9);
    }

    @Test
    void drawsAnOldStylePolylineAsABandOfItsDefaultWidth() throws Exception
    {
        // Groups 40 and 41 on the POLYLINE give default widths of 2.0 and the vertices carry none
        // of their own, so the band is again -1 to 1.
        final SpatialElement polyline = build("0", "POLYLINE", "8", "0", "66", "1", "70", "0", "40", "2.0", "41", "2.0",
                "0", "VERTEX", "8", "0", "10", "0.0", "20", "0.0", "0", "VERTEX", "8", "0", "10", "10.0", "20", "0.0",
                "0", "SEQEND", "8", "0").get(0);
        final Bounds3DBuilder bounds = polyline.computeDefault(Transform.IDENTITY, null);
        assertEquals(-1, bounds.getMin().getY(), 1e-9);
        assertEquals(1, bounds.getMax().getY(), 1e-9);
    }

    @Test
    void colorsAnMTextRunByItsColorCode() throws Exception
    {
        // "\C1;" sets colour index 1 for the run "red", so its first child has the colour of index
        // 1.
        final SpatialElement text = build("0", "MTEXT", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "40", "1.0",
                "1", "{\\C1;red}").get(0);
        assertEquals(AciColor.ofIndex((short) 1), text.getChildren().iterator().next().getColor());
    }

    @Test
    void drawsTheEdgesOfA3DFaceFlaggedInvisibleOnlyWhileInvisibleEntitiesAreShown() throws Exception
    {
        // Group 70 is 5, bits 1 and 4, which marks the first and third edges invisible.
        final List<SpatialElement> edges = ((SpatialElementGroup) build("0", "3DFACE", "8", "0",
                "10", "0.0", "20", "0.0", "30", "0.0", "11", "10.0", "21", "0.0", "31", "0.0",
                "12", "10.0", "22", "10.0", "32", "0.0", "13", "0.0", "23", "10.0", "33", "0.0", "70", "5").get(0))
                .getChildren();
        assertEquals(4, edges.size());
        // The invisible edges at indexes 0 and 2 are conditional and give NO_OP under plain BLACK,
        // while edges 1 and 3 are drawn directly as groups.
        assertSame(SpatialElement.NO_OP, ((ConditionalSpatial) edges.get(0)).getChild(BasicStyle.BLACK));
        assertInstanceOf(ElementGroup.class, edges.get(1));
        assertSame(SpatialElement.NO_OP, ((ConditionalSpatial) edges.get(2)).getChild(BasicStyle.BLACK));
        assertInstanceOf(ElementGroup.class, edges.get(3));
    }

    @Test
    void drawsASplineOfFitPointsThroughItsFitPoints() throws Exception
    {
        // Three fit points, (0,0), (10,10) and (20,0), as groups 11, 21 and 31.
        final SpatialElement spline = build("0", "SPLINE", "8", "0", "70", "8", "71", "3", "74", "3",
                "11", "0.0", "21", "0.0", "31", "0.0", "11", "10.0", "21", "10.0", "31", "0.0",
                "11", "20.0", "21", "0.0", "31", "0.0").get(0);
        // The bounds equal the box of the fit points to within 1e-9, so the curve passes through
        // (10,10) and does not overshoot it.
        final Bounds3DBuilder bounds = spline.computeDefault(Transform.IDENTITY, null);
        assertEquals(0, bounds.getMin().getX(), 1e-9);
        assertEquals(0, bounds.getMin().getY(), 1e-9);
        assertEquals(20, bounds.getMax().getX(), 1e-9);
        assertEquals(10, bounds.getMax().getY(), 1e-9);
    }

    @Test
    void drawsAnInvisibleEntityOnlyWhileInvisibleEntitiesAreShown() throws Exception
    {
        // Group 60 set to 1 makes the circle invisible, so the whole entity comes back as a
        // ConditionalSpatial.
        final SpatialElement circle = build("0", "CIRCLE", "8", "0", "60", "1",
                "10", "0.0", "20", "0.0", "30", "0.0", "40", "1.0").get(0);
        // A model that answers TRUE for "Draw.Invisible" and leaves every other property to the
        // base class.
        final ModelWrapper showing = new ModelWrapper(BasicStyle.BLACK)
        {
            @Override
            public Object getProperty(final String property, final Object defaultValue)
            {
                return "Draw.Invisible".equals(property) ? Boolean.TRUE : super.getProperty(property, defaultValue);
            }
        };
        final ConditionalSpatial hidden = (ConditionalSpatial) circle;
        // Under plain BLACK the circle draws nothing; under the model that shows invisible
        // entities it is a real group.
        assertSame(SpatialElement.NO_OP, hidden.getChild(BasicStyle.BLACK));
        assertInstanceOf(ElementGroup.class, hidden.getChild(showing));
    }
}
