/*
 * Checks clipping in ClippingPainter through an anonymous subclass whose paintSegment records each
 * segment's start point instead of painting it. One test pushes a square clip and draws inside it;
 * the other clips only a clone and draws on the original.
 */
package de.torrino.ac.model.standard.spatial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.AreaClipper;
import unnamed.Matrix3x4;
import unnamed.Point3;
import unnamed.Shapes;
import unnamed.Transform;

class AbstractRendererTest
{
    @Test
    void lineInsideTheClipIsPainted()
    {
        final List<Point3> painted = new ArrayList<>();
        final AbstractRenderer renderer = new ClippingPainter(null, Transform.IDENTITY) {
            @Override
            protected boolean paintSegment(Point3 start, Point3 end, Color color, double weight) {
                painted.add(start);
                return true;
            }
        };
        // A 10 by 10 square from the origin, so the whole line from (2, 2) to (8, 8) lies inside
        // it.
        renderer.pushClip(new AreaClipper(Shapes.toPolyline(new Rectangle2D.Double(0, 0, 10, 10), 0.1), new Matrix3x4()));
        renderer.drawLine(Point3.of(2, 2, 0), Point3.of(8, 8, 0), Color.BLACK, 1);
        // Painted once and not shortened, still starting at (2, 2).
        assertEquals(List.of(Point3.of(2, 2, 0)), painted);
    }

    @Test
    void clipOfACloneLeavesTheOriginalUnclipped()
    {
        final List<Point3> painted = new ArrayList<>();
        final AbstractRenderer renderer = new ClippingPainter(null, Transform.IDENTITY) {
            @Override
            protected boolean paintSegment(Point3 start, Point3 end, Color color, double weight) {
                painted.add(start);
                return true;
            }
        };
        final AbstractRenderer clone = (AbstractRenderer) renderer.clone();
        clone.pushClip(new AreaClipper(Shapes.toPolyline(new Rectangle2D.Double(0, 0, 10, 10), 0.1), new Matrix3x4()));
        // This line lies outside the clone's square, yet the original paints it, so the pushed
        // clip does not reach the original.
        renderer.drawLine(Point3.of(20, 20, 0), Point3.of(30, 30, 0), Color.BLACK, 1);
        assertEquals(List.of(Point3.of(20, 20, 0)), painted);
    }
}
