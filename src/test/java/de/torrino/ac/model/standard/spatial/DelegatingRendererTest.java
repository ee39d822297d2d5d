/*
 * Checks that DelegatingRenderer maps an edge through its own transform before handing it to the
 * target's drawBox.
 */
package de.torrino.ac.model.standard.spatial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.Point3;
import unnamed.Transform;
import unnamed.Vector3;
import unnamed.Vector3D;

class DelegatingRendererTest
{
    @Test
    void edgeIsDrawnWithTheRenderersTransform()
    {
        final List<Object> drawn = new ArrayList<>();
        final OutlineCollector target = new OutlineCollector() {
            @Override
            public void drawBox(Point3 at, Vector3D direction, boolean skew, Color color, double strokeWidth) {
                drawn.add(at);
                drawn.add(direction.getX());
            }
        };
        // Transform.of(2) doubles here: the point (1, 2, 0) becomes (2, 4, 0), and the direction's
        // x of 3 becomes 6.
        new DelegatingRenderer(target, Transform.of(2)).drawEdge(Point3.of(1, 2, 0), new Vector3(3, 0, 0), true, Color.BLACK, 1);
        assertEquals(List.of(Point3.of(2, 4, 0), 6.0), drawn);
    }
}
