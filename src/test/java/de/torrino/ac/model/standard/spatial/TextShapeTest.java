/*
 * Builds a single TEXT entity from DXF group pairs and checks how its TextShape extrudes and how
 * its outline is sized. The shared build call can wrap the shape, so each test walks down first
 * children until it reaches the TextShape. Extrusion results are read as groups whose child order
 * matters.
 */
package de.torrino.ac.model.standard.spatial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.Bounds3DBuilder;
import unnamed.Transform;
import unnamed.Vector3D;

class TextShapeTest
{
    @Test
    void extrudedTextHoldsTheOriginalOnce() throws Exception
    {
        SpatialElement text = ModelBuilderAnnotationTest.build("0", "TEXT", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0",
                "40", "1.0", "1", "A").get(0);
        // Descends through first children only, so if no TextShape lies on that path, next()
        // throws and the test fails.
        while (!(text instanceof TextShape)) {
            text = text.getChildren().iterator().next();
        }
        final SpatialElement extruded = text.extrude(1, Vector3D.UP, new StandardSpatialFactory());
        final SpatialElement original = text;
        // Counts by identity, so the original must sit in the extrusion group exactly once, and an
        // equal copy does not count.
        assertEquals(1, ((SpatialElementGroup) extruded).getChildren().stream().filter(c -> c == original).count());
    }

    private static TextShape text(final String size, final String value) throws Exception
    {
        SpatialElement text = ModelBuilderAnnotationTest.build("0", "TEXT", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0",
                "40", size, "1", value).get(0);
        while (!(text instanceof TextShape)) {
            text = text.getChildren().iterator().next();
        }
        return (TextShape) text;
    }

    @Test
    void extrudedCopyAndConnectorsEndAtTheMovedGlyphs() throws Exception
    {
        final TextShape text = text("2.0", "A");
        // Distance 1 along (1,0,1) moves every point by one in x and one in z. Child 1 is the
        // moved copy and the children from 2 on are connectors.
        final List<SpatialElement> parts = ((SpatialElementGroup) text.extrude(1, Vector3D.of(1, 0, 1), new StandardSpatialFactory())).getChildren();
        final Bounds3DBuilder original = text.computeDefault(Transform.IDENTITY, null);
        final Bounds3DBuilder copy = parts.get(1).computeDefault(Transform.IDENTITY, null);
        assertEquals(original.getMin().getX() + 1, copy.getMin().getX(), 1e-9);
        assertEquals(1, copy.getMin().getZ(), 1e-9);
        for (int i = 2; i < parts.size(); i++) {
            final Bounds3DBuilder span = parts.get(i).computeDefault(Transform.IDENTITY, null);
            // Each connector joins a glyph point to its moved twin, so its box spans exactly the
            // offset: 1 in x and 1 in z.
            assertEquals(1, span.getMax().getX() - span.getMin().getX(), 1e-9);
            assertEquals(1, span.getMax().getZ() - span.getMin().getZ(), 1e-9);
        }
    }

    @Test
    void outlineOfASpaceHasTheTextHeight() throws Exception
    {
        // The text "A B" at size 4 contains a space, yet its outline must still be exactly 4 high.
        assertEquals(4, text("4.0", "A B").getOutline(1, 1).getBounds2D().getHeight(), 1e-9);
    }
}
