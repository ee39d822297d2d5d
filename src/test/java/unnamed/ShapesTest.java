/*
 * Checks where a line coming from far outside crosses a rounded rectangle.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ShapesTest {
    @Test
    void lineFromAfarCrossesRoundedRectangleAtItsSides() {
        final List<PlanePoint> points = new ArrayList<>(Shapes.lineIntersections(
                new RoundRectangle2D.Double(0, 0, 4, 2, 1, 1), -10, 0.75, 1, 0));
        assertEquals(2, points.size());
        assertEquals(0, points.get(0).getX(), 1e-9);
        assertEquals(0.75, points.get(0).getY(), 1e-9);
        assertEquals(4, points.get(1).getX(), 1e-9);
        assertEquals(0.75, points.get(1).getY(), 1e-9);
    }
}
