package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;

/**
 * Paints an icon at any size.
 */
public interface IconPainter {
    /**
     * Paint into a rectangle.
     *
     * @param g      graphics
     * @param x      left
     * @param y      top
     * @param width  width
     * @param height height
     */
    void paint(Graphics2D g, int x, int y, int width, int height);

    /**
     * Get the natural size, which gives the aspect ratio.
     *
     * @return size
     */
    Dimension2D getSize();

    /**
     * Get a copy painted in other colors.
     *
     * @param colorReplacement maps each color to its replacement
     * @return recolored painter
     */
    IconPainter recolor(ComposableFunction<Color, Color> colorReplacement);
}
