/*
 * Checks that intersecting a cubic segment with a line segment reports each hit as a pair of
 * parameters: the first on the cubic, the second on the line.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class CubicSegmentTest {
    @Test
    void intersectWithLineGivesTheLineParameter() {
        final CubicSegment arc = new CubicSegment(new PlanePointImpl(0, 0), new PlanePointImpl(1, 2), new PlanePointImpl(2, 2), new PlanePointImpl(3, 0));
        final List<Pair<Double>> hits = List.copyOf(arc.intersectWith(new LineSegment(new PlanePointImpl(1.5, -1), new PlanePointImpl(1.5, 3))));
        assertEquals(1, hits.size());
        // At t = 0.5 the cubic is at (1.5, 1.5). On the line from y = -1 to y = 3 that point lies
        // (1.5 + 1) / 4 = 0.625 of the way along.
        assertEquals(0.5, hits.get(0).first, 1e-9);
        assertEquals(0.625, hits.get(0).second, 1e-9);
    }
}
