/*
 * Checks NumberUtil. solveCubic finds real roots and falls back to quadratic and linear cases when
 * leading coefficients are zero. The test also covers angle normalization, unsigned conversions
 * and the NaN and infinity checks.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class NumberUtilTest {

    /**
     * Cubic roots are compared after sorting a copy, since the tests do not rely on the order
     * solveCubic returns them in.
     */
    private static double[] sorted(double[] roots) {
        double[] copy = roots.clone();
        Arrays.sort(copy);
        return copy;
    }

    @Test
    void solvesCubicWithThreeRealRoots() {
        // (x - 1)(x - 2)(x - 3) = x^3 - 6x^2 + 11x - 6
        assertArrayEquals(new double[]{1, 2, 3}, sorted(NumberUtil.solveCubic(1, -6, 11, -6)), 1e-9);
    }

    @Test
    void solvesCubicWithOneRealRootAndLowerDegrees() {
        // x³ - 8 has the single real root 2; the other two roots are complex.
        assertArrayEquals(new double[]{2}, NumberUtil.solveCubic(1, 0, 0, -8), 1e-9);
        // With a = 0 this is x² - 4, roots -2 and 2.
        assertArrayEquals(new double[]{-2, 2}, sorted(NumberUtil.solveCubic(0, 1, 0, -4)), 1e-9);
        // With only the linear terms left, 2x - 6 = 0 gives 3.
        assertArrayEquals(new double[]{3}, NumberUtil.solveCubic(0, 0, 2, -6), 1e-9);
        // x² + 4 has no real root, so the array is empty.
        assertEquals(0, NumberUtil.solveCubic(0, 1, 0, 4).length);
    }

    @Test
    void normalizesAnglesAndConvertsUnsigned() {
        // -π comes back as π, and adding 4π, two full turns, to 0.5 is undone.
        assertEquals(Math.PI, NumberUtil.normalizeAngle(-Math.PI), 1e-12);
        assertEquals(0.5, NumberUtil.normalizeAngle(0.5 + 4 * Math.PI), 1e-12);
        assertEquals(65535, NumberUtil.toInt((short) -1));
        // -1 read as an unsigned 32-bit value is 2^32 - 1.
        assertEquals(4294967295L, NumberUtil.toUnsignedLong(-1));
        assertFalse(NumberUtil.isSane(Double.NaN));
        // An infinite input is sanitized to 0.
        assertEquals(0, NumberUtil.sanitize(Double.POSITIVE_INFINITY));
    }
}
