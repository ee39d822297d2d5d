/*
 * Checks that Border.fromInt maps a stored code to its constant and returns the given fallback for
 * codes it does not know.
 */
package de.torrino.ac.database;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertSame;

class BorderTest {
    @Test
    void mapsStoredCode() {
        assertSame(Border.Double, Border.fromInt(2, Border.None));
    }

    @Test
    void unknownCodeGivesFallback() {
        assertSame(Border.Single, Border.fromInt(7, Border.Single));
        // Negative codes fall back as well, not only codes past the end.
        assertSame(Border.Single, Border.fromInt(-1, Border.Single));
    }
}
