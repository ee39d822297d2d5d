/*
 * Checks RealInterval containment with shared end points, clamping and length, and
 * intersectModulo, which folds an interval into a period and returns the overlapping pieces in
 * ascending order.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RealIntervalTest {
    @Test
    void containsWholeIntervalsOnlyInsideItsBounds() {
        final RealInterval domain = RealInterval.of(0, 10);
        assertTrue(domain.containsInterval(RealInterval.of(2, 5)));
        // Bounds count as inside: an interval equal to the domain is contained.
        assertTrue(domain.containsInterval(RealInterval.of(0, 10)));
        // [5,12] overlaps the domain but reaches past 10, so it is not contained.
        assertFalse(domain.containsInterval(RealInterval.of(5, 12)));
    }

    @Test
    void clampKeepsValuesInsideTheBounds() {
        final RealInterval domain = RealInterval.of(1, 3);
        // -4 lies below 1 and clamps to the lower bound, 7 clamps to 3, and 2.5 stays; the length
        // 2.0 is 3 minus 1.
        assertEquals(1.0, domain.clamp(-4), 0.0);
        assertEquals(2.5, domain.clamp(2.5), 0.0);
        assertEquals(3.0, domain.clamp(7), 0.0);
        assertEquals(2.0, domain.length(), 0.0);
    }

    @Test
    void intersectModuloSortsThePiecesAlongThePeriod() {
        // [3,6] wraps on [0,4] into [3,4] and [0,2]; [1,3.5] meets them in [3,3.5] and [1,2].
        final ListLike<RealInterval> pieces = RealInterval.of(3, 6).intersectModulo(RealInterval.of(1, 3.5), RealInterval.of(0, 4));
        // Although [3,4] comes first in the wrapped interval, [1,2] is listed first because the
        // pieces are ordered by position in the period.
        assertEquals(2, pieces.size());
        assertEquals(1.0, pieces.get(0).getLowerBound());
        assertEquals(2.0, pieces.get(0).getUpperBound());
        assertEquals(3.0, pieces.get(1).getLowerBound());
        assertEquals(3.5, pieces.get(1).getUpperBound());
    }
}
