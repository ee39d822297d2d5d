/*
 * Intersects a quadratic curve built from three points with a horizontal segment and checks the
 * parameter reported for the segment.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import java.util.Collection;

import static org.junit.jupiter.api.Assertions.assertEquals;

class QuadSolverTest {
    @Test
    void crossingCarriesTheLineParameter() {
        final QuadSolver arc = new QuadSolver(PlanePoint.of(0, -1), PlanePoint.of(1, 0), PlanePoint.of(0, 1));
        final Collection<Pair<Double>> hits = arc.intersectWith(new LineSegment(PlanePoint.of(-1, 0), PlanePoint.of(3, 0)));
        assertEquals(1, hits.size());
        // The expected 0.375 is (0.5 + 1) / 4, the crossing at x = 0.5 measured along the segment
        // from x = -1 to x = 3.
        assertEquals(0.375, hits.iterator().next().second, 1e-9);
    }
}
