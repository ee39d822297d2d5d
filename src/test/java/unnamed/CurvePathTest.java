/*
 * Checks that intersecting a line path with a square path clips the line to the square's edges.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

class CurvePathTest
{
    @Test
    void clipsALineToARectangle()
    {
        final CurvePath square = new CurvePath(new Rectangle2D.Double(0, 0, 10, 10));
        // The line runs from x = -5 to x = 15 at y = 5, across the square from 0 to 10, so the
        // clipped bounds must span exactly 0 to 10.
        final CurvePath clipped = CurvePath.fromLine(new Line2D.Double(-5, 5, 15, 5)).intersect(square);
        assertNotNull(clipped);
        final Rectangle2D bounds = clipped.getBounds2D();
        assertEquals(0.0, bounds.getMinX(), 1e-9);
        assertEquals(10.0, bounds.getMaxX(), 1e-9);
    }
}
