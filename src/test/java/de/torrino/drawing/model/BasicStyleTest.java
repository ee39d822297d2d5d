/*
 * Checks that a style made with the factor 0.04 scales a line weight linearly to a screen stroke.
 */
package de.torrino.drawing.model;

import java.awt.Color;

import de.torrino.ac.database.ColorPalette;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BasicStyleTest {
    @Test
    void screenStrokeFollowsLineWeight() {
        final BasicStyle style = new BasicStyle(Color.WHITE, ColorPalette.getBlack(), DisplayMode.DEFAULT_RULE, 0.04, (short) 0);
        // Both expected values are the weight times 0.04, with a null second argument: 200 × 0.04
        // = 8 and 25 × 0.04 = 1.
        assertEquals(8.0, style.getScaledValue((short) 200, null), 1e-9);
        assertEquals(1.0, style.getScaledValue((short) 25, null), 1e-9);
    }
}
