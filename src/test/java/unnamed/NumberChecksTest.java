/*
 * Checks NumberChecks. solveQuadratic returns real roots in ascending order, gives one root for a
 * double root or a linear equation, and none when there is no real root. validate accepts only
 * positive finite values, and clamp limits a value to a range.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class NumberChecksTest {
    @Test
    void quadraticRootsComeSorted() {
        // x² - 3x + 2 = (x - 1)(x - 2), so the roots are 1 then 2.
        assertArrayEquals(new double[] {1, 2}, NumberChecks.solveQuadratic(1, -3, 2), 1e-12);
        // x² + 2x + 1 has the double root -1, which is reported once.
        assertArrayEquals(new double[] {-1}, NumberChecks.solveQuadratic(1, 2, 1), 1e-12);
        assertArrayEquals(new double[0], NumberChecks.solveQuadratic(1, 0, 1));
        // With a = 0 the equation is x + 2 = 0, root -2.
        assertArrayEquals(new double[] {-2}, NumberChecks.solveQuadratic(0, 1, 2), 1e-12);
    }

    @Test
    void toleranceMustBePositiveAndFinite() {
        assertEquals(0.5, NumberChecks.validate(0.5));
        assertThrows(IllegalArgumentException.class, () -> NumberChecks.validate(0));
        assertThrows(IllegalArgumentException.class, () -> NumberChecks.validate(Double.NaN));
        assertEquals(1.0, NumberChecks.clamp(3, 0, 1));
    }
}
