package de.torrino.drawing.model;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.ColorPalette;
import de.torrino.ac.database.DbRecord;
import de.torrino.util.ImageUtils;

import java.awt.Color;

/**
 * A style that draws in a single color if the wrapped style requests monochrome drawing,
 * taking the brightness of the background color into account.
 */
public class MonochromeStyle extends ModelWrapper {
    private final ColorPalette hatch;
    private final Color monochromeColor;
    private final Color baseColor;

    /**
     * The monochrome color is fixed here; later changes to the parent's "Draw.Monochrome" property
     * are not seen.
     */
    public MonochromeStyle( final ModelContext parent, final ColorPalette hatch,
                            final Color monochrome, final Color baseColor, double brightnessTolerance ) {
        super(parent);
        this.hatch = hatch;

        // Get background color
        this.baseColor = baseColor != null ? baseColor : parent.getBaseColor();
        Color color = (Color)parent.getProperty("Draw.Monochrome", null);
        if (color != null) {
            // If background and monochrome colors are too close, use the alternative color
            if (Math.abs(ImageUtils.brightnessOf(this.baseColor) - ImageUtils.brightnessOf(color)) < brightnessTolerance) {
                color = monochrome;
            }
        }
        // Stays null when the parent has no "Draw.Monochrome", and then getColor falls back to the
        // palette.
        monochromeColor = color;
    }
    
    @Override
    public Color getColor(AciColor color, DbRecord layer) {
        return monochromeColor != null ? monochromeColor : hatch.toAwtColor(color);
    }

    @Override
    public Color getBaseColor() {
        return baseColor;
    }

    @Override
    public Object getProperty(String key, Object dflt) {
        // Returns the adjusted color, even null, instead of dflt, so wrappers of this style see
        // the substitute rather than the parent's value.
        return "Draw.Monochrome".equals(key) ? monochromeColor : super.getProperty(key, dflt);
    }
}
