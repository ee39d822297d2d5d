/*
 * Feeds single HATCH entities, written as DXF group code and value pairs, through
 * ModelBuilderAnnotationTest.build and checks the first element it returns. The three cases are a
 * user pattern over a square, a boundary whose arc edge has its angles in degrees, and a solid
 * fill over an outer path with an island. The results are read from the element's default bounds
 * or from its measure count.
 */
package de.torrino.ac.model.standard.spatial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.junit.jupiter.api.Test;

import de.torrino.cad.LoadOption;
import unnamed.Bounds3DBuilder;
import unnamed.Transform;

class ModelBuilderHatchTest
{
    @Test
    void drawsTheLinesOfAPatternHatch() throws Exception
    {
        // A user-defined pattern (70 = 0) over one closed polyline path of four vertices, the
        // square from (0,0) to (10,10), with a single pattern line at angle 0 through the origin
        // and offset 1 in y.
        final SpatialElement hatch = ModelBuilderAnnotationTest.build("0", "HATCH", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0",
                "210", "0.0", "220", "0.0", "230", "1.0", "2", "USER", "70", "0", "71", "0", "91", "1",
                "92", "2", "72", "0", "73", "1", "93", "4",
                "10", "0.0", "20", "0.0", "10", "10.0", "20", "0.0", "10", "10.0", "20", "10.0", "10", "0.0", "20", "10.0",
                "97", "0", "75", "0", "76", "0", "52", "0.0", "41", "1.0", "77", "0", "78", "1",
                "53", "0.0", "43", "0.0", "44", "0.0", "45", "0.0", "46", "1.0", "79", "0", "98", "0").get(0);
        // The hatch element is a group whose first child is the shape built from its boundary.
        assertInstanceOf(ShapeEntity.class, ((SpatialElementGroup) hatch).getChildren().get(0));
        // The pattern lines stay inside the square, so the x extent runs from 0 to 10.
        final Bounds3DBuilder bounds = hatch.computeDefault(Transform.IDENTITY, null);
        assertEquals(0, bounds.getMin().getX(), 1e-6);
        assertEquals(10, bounds.getMax().getX(), 1e-6);
    }

    @Test
    void readsTheAnglesOfADxfArcEdgeInDegrees() throws Exception
    {
        // A solid fill over an edge path of three edges: a line from (0,0) to (10,0), a
        // counterclockwise arc of radius 10 round (0,0) from 0 to 90, and a line from (0,10) back
        // to (0,0).
        final SpatialElement hatch = ModelBuilderAnnotationTest.build("0", "HATCH", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0",
                "210", "0.0", "220", "0.0", "230", "1.0", "2", "SOLID", "70", "1", "71", "0", "91", "1",
                "92", "1", "93", "3",
                "72", "1", "10", "0.0", "20", "0.0", "11", "10.0", "21", "0.0",
                "72", "2", "10", "0.0", "20", "0.0", "40", "10.0", "50", "0.0", "51", "90.0", "73", "1",
                "72", "1", "10", "0.0", "20", "10.0", "11", "0.0", "21", "0.0",
                "97", "0", "75", "0", "76", "1", "98", "0").get(0);
        // Read as degrees, the arc ends at (0,10), which puts the top at y 10 and closes the path
        // onto the third edge.
        final Bounds3DBuilder bounds = hatch.computeDefault(Transform.IDENTITY, null);
        assertEquals(0, bounds.getMin().getX(), 1e-6);
        assertEquals(10, bounds.getMax().getY(), 1e-6);
    }

    @Test
    void fillsASolidHatchWithStyleIgnoreOverItsIslands() throws Exception
    {
        // An outer polyline path over the square from 0 to 10, then a second path over the square
        // from 2 to 8 inside it, with hatch style 2 (ignore) set by group 75.
        final SpatialElement hatch = ModelBuilderAnnotationTest.build("0", "HATCH", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0",
                "210", "0.0", "220", "0.0", "230", "1.0", "2", "SOLID", "70", "1", "71", "0", "91", "2",
                "92", "3", "72", "0", "73", "1", "93", "4",
                "10", "0.0", "20", "0.0", "10", "10.0", "20", "0.0", "10", "10.0", "20", "10.0", "10", "0.0", "20", "10.0", "97", "0",
                "92", "2", "72", "0", "73", "1", "93", "4",
                "10", "2.0", "20", "2.0", "10", "8.0", "20", "2.0", "10", "8.0", "20", "8.0", "10", "2.0", "20", "8.0", "97", "0",
                "75", "2", "76", "1", "98", "0").get(0);
        // With style ignore the inner path cuts no hole, and the measure of the filled element
        // with all load options comes to 6.
        assertEquals(6, hatch.measure(SpatialElement.DEFAULT_CONTEXT, new Bounds3DBuilder(), Transform.IDENTITY, null, LoadOption.allOptions));
    }
}
