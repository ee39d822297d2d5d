/*
 * Checks DoubleComparator orderings. Natural order treats 0.0 and -0.0 as the same and reverse
 * order flips results. Total order separates the signed zeros and treats NaN as equal to itself.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DoubleComparatorTest {
    @Test
    void naturalOrderTreatsSignedZerosAsSame() {
        // This matches Java's == on doubles, where 0.0 == -0.0 is true.
        assertEquals(Ordering.Same, DoubleComparator.naturalOrder.compare(0.0, -0.0));
        assertEquals(Ordering.Ascending, DoubleComparator.naturalOrder.compare(1, 2));
        assertEquals(Ordering.Descending, DoubleComparator.reverseOrder.compare(1, 2));
    }

    @Test
    void totalOrderSeparatesSignedZeros() {
        // As with Double.compare, -0.0 sorts before 0.0, and NaN compares as the same as NaN.
        assertEquals(Ordering.Ascending, DoubleComparator.totalOrder.compare(-0.0, 0.0));
        assertEquals(Ordering.Same, DoubleComparator.totalOrder.compare(Double.NaN, Double.NaN));
    }

    @Test
    void predicatesFollowTheOrdering() {
        final DoubleComparator c = DoubleComparator.naturalOrder;
        // Equal arguments must pass isLessOrEqual, so it is not a strict less-than.
        assertTrue(c.isLessOrEqual(1, 1));
        assertTrue(c.isLessOrEqual(1, 2));
        assertFalse(c.isLessOrEqual(2, 1));
        assertTrue(c.isGreaterOrEqual(2, 1));
        assertFalse(c.isGreaterOrEqual(1, 2));
        assertTrue(c.isEqual(3, 3));
        assertFalse(c.isEqual(3, 4));
    }
}
