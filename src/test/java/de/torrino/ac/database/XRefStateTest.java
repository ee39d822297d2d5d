/*
 * Verifies that XRefState.fromBits maps a flag word to a set of states, and that withoutAll with
 * EXTENDED_FLAGS removes only the extended states and keeps the others.
 */
package de.torrino.ac.database;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.torrino.util.Iterables;
import org.junit.jupiter.api.Test;

class XRefStateTest {

    @Test
    void olderVersionsLoseOnlyTheExtendedFlags() {
        // 0x8010 sets bit 0x8000, which is read as LayerPlotting, and bit 0x10, which is read as
        // XRefDependent.
        final Iterables<XRefState> flags = XRefState.fromBits(0x8010);
        assertTrue(flags.contains(XRefState.LayerPlotting));
        final Iterables<XRefState> stripped = flags.withoutAll(XRefState.EXTENDED_FLAGS);
        assertTrue(stripped.contains(XRefState.XRefDependent));
        assertFalse(stripped.contains(XRefState.LayerPlotting));
    }

    @Test
    void blockFlagEightMarksAnOverlay() {
        // 12 is 4 + 8: bit 4 gives BlockXRef and bit 8 adds BlockXRefOverlay, while 4 alone gives
        // no overlay.
        final Iterables<XRefState> flags = XRefState.fromBits(12);
        assertTrue(flags.contains(XRefState.BlockXRef));
        assertTrue(flags.contains(XRefState.BlockXRefOverlay));
        assertFalse(XRefState.fromBits(4).contains(XRefState.BlockXRefOverlay));
    }

    @Test
    void noneHasNoFlag() {
        assertTrue(XRefState.NONE.isEmpty());
        // XRefResolved lies outside EXTENDED_FLAGS, so withoutAll keeps it.
        assertFalse(XRefState.EXTENDED_FLAGS.contains(XRefState.XRefResolved));
    }
}
