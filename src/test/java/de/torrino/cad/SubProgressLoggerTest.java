/*
 * Checks that SubProgressLogger maps progress into its range [start, end] of the outer logger,
 * with the outer logger replaced by a NullLogger that records the last value it receives. Both
 * forms, a fraction and a count out of a total, are mapped. A range that runs backwards or lies
 * outside 0 to 1 is refused with IllegalArgumentException.
 */
package de.torrino.cad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SubProgressLoggerTest
{
    @Test
    void mapsLoadProgressIntoItsRange()
    {
        // A one-element array lets the anonymous logger store the last value, since a lambda or
        // inner class cannot assign to a local variable.
        final double[] seen = new double[1];
        final Document outer = new Document.NullLogger()
        {
            @Override
            public void setProgress(double progress)
            {
                seen[0] = progress;
            }
        };
        final SubProgressLogger sub = new SubProgressLogger(outer, 0.25, 0.75);
        // 0.25 + 0.5 × (0.75 − 0.25) = 0.5.
        sub.setProgress(0.5);
        assertEquals(0.5, seen[0], 1e-12);
        // One step of four is the fraction 0.25, so 0.25 + 0.25 × 0.5 = 0.375.
        sub.progress(1, 4);
        assertEquals(0.375, seen[0], 1e-12);
        // Asking for a named sub-logger is expected to return this same logger.
        assertSame(sub, sub.subLogger("TABLES"));
    }

    @Test
    void rejectsRangesOutsideZeroToOne()
    {
        // The three ranges are backwards (0.5 to 0.25), start below 0 (−0.1), and end above 1
        // (1.5).
        assertThrows(IllegalArgumentException.class, () -> new SubProgressLogger(Document.NULL_LOGGER, 0.5, 0.25));
        assertThrows(IllegalArgumentException.class, () -> new SubProgressLogger(Document.NULL_LOGGER, -0.1, 0.5));
        assertThrows(IllegalArgumentException.class, () -> new SubProgressLogger(Document.NULL_LOGGER, 0.0, 1.5));
    }
}
