/*
 * Checks the flags decoded from a background fill mask and the label key of one flag.
 */
package de.torrino.ac.database;

import de.torrino.util.Iterables;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MTextBackgroundFillTest {
    @Test
    void maskBitsSelectFlags() {
        // bit 0 uses the fill color, bit 4 draws the text frame
        Iterables<MTextBackgroundFill> flags = MTextBackgroundFill.fromMask(0x11);
        // 0x11 sets only bits 0 and 4, so those two flags come out and Window, whose bit is clear,
        // does not.
        assertTrue(flags.contains(MTextBackgroundFill.UsesColor));
        assertTrue(flags.contains(MTextBackgroundFill.TextFrame));
        assertFalse(flags.contains(MTextBackgroundFill.Window));
    }

    @Test
    void labelKeyIsTheColorVariable() {
        assertEquals("valMTEXT_BG_FILL_WINDOW", MTextBackgroundFill.Window.getKey());
    }
}
