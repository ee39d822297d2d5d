/*
 * Checks relative and absolute tolerances and how adjustedFor turns a relative tolerance into a
 * fixed one for a given value.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class ToleranceTest {
    @Test
    void relativeToleranceScalesWithTheValue() {
        final Tolerance tolerance = Tolerance.relative(1e-6);
        // The magnitude counts: 1e-6 times |-200| gives 2e-4.
        assertEquals(2e-4, tolerance.toleranceFor(-200), 1e-18);
        // At zero there is nothing to scale with, so the epsilon itself applies.
        assertEquals(1e-6, tolerance.toleranceFor(0), 0.0);
    }

    @Test
    void absoluteToleranceIgnoresTheValue() {
        final Tolerance tolerance = Tolerance.absolute(0.5);
        assertEquals(0.5, tolerance.forLength(1000), 0.0);
        // An absolute tolerance comes back as the very same instance.
        assertSame(tolerance, tolerance.adjustedFor(1000));
    }

    @Test
    void adjustingARelativeToleranceFixesItForTheValue() {
        final Tolerance adjusted = Tolerance.relative(0.01).adjustedFor(300);
        // 0.01 times 300 gives 3.0, which forLength then returns for the length 5.
        assertEquals(3.0, adjusted.forLength(5), 1e-12);
    }
}
