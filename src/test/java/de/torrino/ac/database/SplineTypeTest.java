/*
 * Checks that stored spline codes map to a type and its degree, and that unknown codes give
 * Undefined.
 */
package de.torrino.ac.database;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class SplineTypeTest {
    @Test
    void storedCodeGivesTypeAndDegree() {
        assertSame(SplineType.BSpline3, SplineType.fromCode((short) 6));
        // kind() gives 3 for code 6 and 0 for code 8.
        assertEquals(3, SplineType.fromCode((short) 6).kind());
        assertEquals(0, SplineType.fromCode((short) 8).kind());
    }

    @Test
    void unknownCodeGivesUndefined() {
        assertSame(SplineType.Undefined, SplineType.fromCode((short) 0));
        // Codes 0 and 7 have no type. fromCode takes no fallback and returns Undefined for them.
        assertSame(SplineType.Undefined, SplineType.fromCode((short) 7));
    }
}
