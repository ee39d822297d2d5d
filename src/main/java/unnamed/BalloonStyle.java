package unnamed;

import java.awt.Color;

/**
 * The look of a balloon tip: the rounding of its corners and its fill and border colors.
 */
public class BalloonStyle {
    /**
     * These are corner radii. Painting doubles them for the round-rect arcs, and BalloonTip also
     * uses them as its border insets.
     */
    final int arcWidth;
    final int arcHeight;
    final Color fill;
    final Color border;

    /**
     * Creates a style.
     *
     * @param arcWidth  width of the rounded corners
     * @param arcHeight height of the rounded corners
     * @param fill      the background of the balloon
     * @param border    the outline of the balloon
     */
    public BalloonStyle(int arcWidth, int arcHeight, Color fill, Color border) {
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
        this.fill = fill;
        this.border = border;
    }
}
