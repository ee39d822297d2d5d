/*
 * Checks KnotVector. It merges knots with extra parameters between two bounds, trims surplus end
 * knots together with their control points, and counts multiplicity.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class KnotVectorTest {
    @Test
    void breakpointsInMergesKnotsAndParametersBetweenTheBounds() {
        final KnotVector knots = new KnotVector(1, 0, 0, 1, 2, 2);
        // Knots 0, 1, 2 and parameters 0.25, 1.5, 1 are merged, cut to [0.5, 1.75], sorted and
        // deduplicated, with both bounds added: 0.5, 1, 1.5, 1.75.
        assertArrayEquals(new double[] {0.5, 1, 1.5, 1.75},
                knots.breakpointsIn(DoubleIndexed.of(0.25, 1.5, 1), 0.5, 1.75).toArray());
    }

    @Test
    void simplifyWithDropsSurplusEndKnotsAndTheirControlPoints() {
        // Degree 1 with three leading zeros has one more end knot than this degree needs.
        final KnotVector knots = new KnotVector(1, 0, 0, 0, 1, 1);
        final ControlPolygon<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2> polygon =
                CurveBase.createPolyline(java.util.List.of(new TrimPoint(5, 5), new TrimPoint(0, 0), new TrimPoint(1, 0))).getControlPolygon();
        final OrderedPair<KnotVector, ControlPolygon<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2>> simplified = knots.simplifyWith(polygon);
        // Dropping the extra leading 0 leaves 0, 0, 1, 1 and removes the first control point
        // (5,5), so the polygon now starts at (0,0).
        assertArrayEquals(new double[] {0, 0, 1, 1}, simplified.first.toArray());
        assertEquals(2, simplified.second.size());
        assertEquals(0.0, simplified.second.get(0).getX());
        // A second simplification finds nothing to drop and returns null.
        assertNull(simplified.first.simplifyWith(simplified.second));
    }

    @Test
    void multiplicityCountsKnotsBeforeTheDomain() {
        final KnotVector knots = new KnotVector(2, 0, 1, 2, 3, 4, 5);
        // With no repeated values in 0 to 5, knot 0 has multiplicity 1.
        assertEquals(1, knots.multiplicity(0));
        assertEquals(4, knots.getInnerKnotCount());
    }
}
