package de.torrino.ac.model.standard.spatial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import unnamed.Vector3D;

class TextShapeTest
{
    @Test
    void extrudedTextHoldsTheOriginalOnce() throws Exception
    {
        SpatialElement text = ModelBuilderAnnotationTest.build("0", "TEXT", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0",
                "40", "1.0", "1", "A").get(0);
        while (!(text instanceof TextShape)) {
            text = text.getChildren().iterator().next();
        }
        final SpatialElement extruded = text.extrude(1, Vector3D.UP, new StandardSpatialFactory());
        final SpatialElement original = text;
        assertEquals(1, ((SpatialElementGroup) extruded).getChildren().stream().filter(c -> c == original).count());
    }
}
