/*
 * Checks that drawing a MultiResImage at opacity 0.5 blends it evenly with what is already on the
 * target.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class MultiResImageTest {
    @Test
    void halfOpacityBlendsTheImageWithTheBackground() {
        final BufferedImage black = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        final BufferedImage target = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = target.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 4, 4);
        // Black at half opacity over white should give a red channel near 255 × 0.5 ≈ 128. A delta
        // of 2 allows for rounding.
        new MultiResImage(black, false).withOpacity(.5f).draw(g, Affine2D.IDENTITY, new Rectangle(0, 0, 4, 4), true);
        g.dispose();
        assertEquals(128, new Color(target.getRGB(1, 1)).getRed(), 2);
    }
}
