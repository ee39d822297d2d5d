/*
 * Checks ErrorAccumulator. The norm of a point set is the diagonal of their bounding box over the
 * given axes, and an axis not registered at construction reports no valid error.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class ErrorAccumulatorTest {
    private static Coord point(double x, double y) {
        // Each point is a lambda that returns a value per axis, and 0 for any axis other than X
        // and Y.
        return axis -> axis == Axis.X ? x : axis == Axis.Y ? y : 0;
    }

    @Test
    void normIsTheDiagonalOfTheExtent() {
        final List<Axis> axes = List.of(Axis.X, Axis.Y);
        // The points span x from 1 to 4 and y from 1 to 5, a 3 by 4 box whose diagonal is 5.
        assertEquals(5.0, ErrorAccumulator.computeNorm(axes, List.of(point(1, 1), point(4, 5), point(2, 3))), 1e-12);
    }

    @Test
    void unregisteredAxisGivesNoError() {
        final ErrorAccumulator accumulator = new ErrorAccumulator(List.of(Axis.X));
        accumulator.accumulate(point(1, 7));
        assertFalse(accumulator.errorFor(Axis.Y).isValid());
        // Y adds nothing because it was never registered, and after a single point the total is
        // expected to be 0.
        assertEquals(0.0, accumulator.totalError(List.of(Axis.X, Axis.Y)));
    }
}
