/*
 * Checks the standard colors of the color index table, the nearest index for a given RGB value,
 * and how color 7 depends on the background.
 */
package de.torrino.ac.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PropertyKeyTest {

    @Test
    void standardColorsAndNearestIndex() {
        assertEquals(0xff0000, PropertyKey.COLOR_INDEX.colorAt(1));
        assertEquals(0x0000ff, PropertyKey.COLOR_INDEX.colorAt(5));
        // 0xfe0101 is nearest to red at index 1, and 0x0000f0 is nearest to blue at index 5.
        assertEquals(1, PropertyKey.COLOR_INDEX.nearestIndex(0xfe0101));
        assertEquals(5, PropertyKey.COLOR_INDEX.nearestIndex(0x0000f0));
    }

    @Test
    void colorSevenContrastsWithTheBackground() {
        // An opaque black background makes color 7 white, and an opaque white one makes it black.
        assertEquals(0xffffff, PropertyKey.ofArgb(0xff000000).colorAt(7));
        assertEquals(0x000000, PropertyKey.ofArgb(0xffffffff).colorAt(7));
    }
}
