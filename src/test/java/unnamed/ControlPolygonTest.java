/*
 * Checks that sampling a control polygon over a knot range returns a linked chain of nodes that
 * starts at the range's lower bound.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ControlPolygonTest {
    @Test
    void pointBasedSamplingCoversEveryInterval() {
        final ControlPolygon<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2> polygon = CurveBase.createPolyline(List.of(
                new TrimPoint(0, 0), new TrimPoint(1, 2), new TrimPoint(2, 0), new TrimPoint(3, 2), new TrimPoint(4, 0))).getControlPolygon();
        // Degree 3 knots 0,0,0,0,1,2,2,2,2 give the two intervals [0,1] and [1,2]. With
        // SampleSettings(40), the test expects 80 nodes in all.
        final KnotNode<PlanePoint> first = polygon.sampleRange(new KnotVector(3, 0, 0, 0, 0, 1, 2, 2, 2, 2), 0, 2, new SampleSettings(40), null).iterator().next();
        int count = 0;
        // The chain is walked through getNextNode until null, so only the first node from the
        // iterator is needed.
        for (KnotNode<PlanePoint> node = first; node != null; node = node.getNextNode()) {
            count++;
        }
        assertEquals(0.0, first.getParameter());
        assertEquals(80, count);
    }
}
