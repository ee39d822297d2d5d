/*
 * Checks that line spacing kinds map from their stored codes and back again, with the fallback for
 * any other code.
 */
package de.torrino.ac.database;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class LineSpacingTest {
    @Test
    void mapsStoredCodes() {
        assertSame(LineSpacing.Kind.AtLeast, LineSpacing.Kind.fromCode(1, LineSpacing.Kind.Exactly));
        assertSame(LineSpacing.Kind.Exactly, LineSpacing.Kind.fromCode(2, LineSpacing.Kind.AtLeast));
        // getCode returns the same 2 that fromCode took for Exactly.
        assertEquals(2, LineSpacing.Kind.Exactly.getCode());
    }

    @Test
    void unknownCodeGivesFallback() {
        assertSame(LineSpacing.Kind.Exactly, LineSpacing.Kind.fromCode(0, LineSpacing.Kind.Exactly));
        // Codes 0 and 3 lie on either side of the two known codes, and both give the fallback.
        assertSame(LineSpacing.Kind.AtLeast, LineSpacing.Kind.fromCode(3, LineSpacing.Kind.AtLeast));
    }
}
