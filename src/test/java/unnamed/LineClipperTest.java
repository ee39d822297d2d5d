/*
 * Checks that LineClipper draws only the part of a line inside a clip rectangle, and returns
 * whether anything was drawn.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LineClipperTest {
    /**
     * A fresh TYPE_INT_RGB image is black and the pen draws white, so any white pixel came from
     * the clipper.
     */
    private static final int INK = Color.WHITE.getRGB();

    private static BufferedImage image() {
        return new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
    }

    private static Graphics2D pen(BufferedImage image) {
        final Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        return g;
    }

    @Test
    void lineThroughTheRectangleIsDrawnOnlyInside() {
        final BufferedImage image = image();
        // The line runs from (0,10) to (19,10), with bounds of 5 and 15 on each axis. Pixels at x
        // = 2 and x = 18 lie outside the bounds and must stay unpainted.
        assertTrue(LineClipper.drawClippedLine(pen(image), 0, 10, 19, 10, 5, 15, 5, 15));
        assertEquals(INK, image.getRGB(10, 10));
        assertTrue(image.getRGB(2, 10) != INK);
        assertTrue(image.getRGB(18, 10) != INK);
    }

    @Test
    void lineBesideTheRectangleDrawsNothing() {
        final BufferedImage image = image();
        // At y = 2 the line lies outside the 5 to 15 band, so nothing is drawn and the call
        // returns false.
        assertFalse(LineClipper.drawClippedLine(pen(image), 0, 2, 19, 2, 5, 15, 5, 15));
        for (int x = 0; x < 20; x++) {
            assertTrue(image.getRGB(x, 2) != INK);
        }
    }
}
