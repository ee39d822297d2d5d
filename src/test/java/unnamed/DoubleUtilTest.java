/*
 * Checks DoubleUtil helpers: signed zeros compare and hash alike, approximate equality depends on
 * magnitude, and the unsigned and count conversions.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DoubleUtilTest {
    @Test
    void signedZerosAreEqualAndHashAlike() {
        assertTrue(DoubleUtil.equal(0.0, -0.0));
        assertEquals(DoubleUtil.hash(0.0), DoubleUtil.hash(-0.0));
    }

    @Test
    void approximateComparisonIsRelative() {
        // A gap of 1e-5 passes at 1e6, yet a gap of 1e-6 fails at 1.0, so the allowed difference
        // scales with the values. NaN counts as approximately equal to itself.
        assertTrue(DoubleUtil.approxEquals(1e6, 1e6 + 1e-5));
        assertFalse(DoubleUtil.approxEquals(1.0, 1.0 + 1e-6));
        assertTrue(DoubleUtil.approxEquals(Double.NaN, Double.NaN));
    }

    @Test
    void readsUnsignedShortsAndClampsCounts() {
        // (short) -1 read as unsigned is 65535, and a negative count is clamped to 0.
        assertEquals(65535, DoubleUtil.toUnsigned((short) -1));
        assertEquals(0, DoubleUtil.toCount(-3));
    }
}
