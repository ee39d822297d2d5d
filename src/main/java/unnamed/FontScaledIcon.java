/*
 * Sizes an icon from a font in the Swing UI defaults: the height is that font's size times a
 * scale, and the width follows the painter's aspect ratio.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;

import javax.swing.UIManager;

public class FontScaledIcon implements RecolorableIcon {
    private final IconPainter painter;
    private final String fontKey;
    private final double scale;

    public FontScaledIcon(IconPainter painter, String fontKey, double scale) {
        this.painter = painter;
        this.fontKey = fontKey;
        this.scale = scale;
    }

    @Override
    public FontScaledIcon recolor(ComposableFunction<Color, Color> colorReplacement) {
        return new FontScaledIcon(painter.recolor(colorReplacement), fontKey, scale);
    }

    @Override
    public void paintIcon(Component component, Graphics graphics, int x, int y) {
        painter.paint((Graphics2D) graphics, x, y, getIconWidth(), getIconHeight());
    }

    private double fontSize() {
        try {
            // Any failure, such as a missing key or a value that is not a Font, gives 16, and that
            // value is not multiplied by the scale.
            return ((Font) UIManager.getDefaults().get(this.fontKey)).getSize2D() * this.scale;
        } catch (Throwable e) {
            return 16;
        }
    }

    @Override
    public int getIconWidth() {
        Dimension2D dims = painter.getSize();
        // Font size 12 and scale 1.5 give a height of 18, and a painter size of 2 by 1 then gives
        // a width of 36.
        return (int) Math.round(fontSize() * dims.getWidth() / dims.getHeight());
    }

    @Override
    public int getIconHeight() {
        return (int) Math.round(fontSize());
    }
}
