package unnamed;

import org.junit.jupiter.api.Test;

import java.util.Collection;

import static org.junit.jupiter.api.Assertions.assertEquals;

class QuadSolverTest {
    @Test
    void crossingCarriesTheLineParameter() {
        final QuadSolver arc = new QuadSolver(Point23.of(0, -1), Point23.of(1, 0), Point23.of(0, 1));
        final Collection<Pair<Double>> hits = arc.intersectWith(new LineSegment(Point23.of(-1, 0), Point23.of(3, 0)));
        assertEquals(1, hits.size());
        assertEquals(0.375, hits.iterator().next().second, 1e-9);
    }
}
