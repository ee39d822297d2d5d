/*
 * Checks that raising a polyline to degree 3 keeps its geometry, by sampling the elevated curve
 * inside one segment.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class CurveBaseTest {
    @Test
    void elevatedPolylineKeepsItsShape() {
        final CurveBase<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2> cubic = CurveBase.createPolyline(
                List.of(new TrimPoint(0, 0), new TrimPoint(1, 0), new TrimPoint(1, 1), new TrimPoint(3, 2))).elevateDegree(3);
        assertEquals(3, cubic.degree());
        // Parameter 1.5 falls halfway along the second segment, from (1,0) to (1,1), which gives
        // (1, 0.5).
        final PlanePoint p = cubic.pointAt(1.5);
        assertEquals(1.0, p.getX(), 1e-9);
        assertEquals(0.5, p.getY(), 1e-9);
    }
}
