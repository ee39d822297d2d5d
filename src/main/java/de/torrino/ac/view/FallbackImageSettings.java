package de.torrino.ac.view;

import de.torrino.drawing.model.ColoredModel;
import de.torrino.drawing.model.ModelContext;
import de.torrino.util.measure.Length;

import java.awt.Color;

/**
 * Model context returning a {@link #getScaledValue(short, Length) scaled value} of
 * {@link Double#NEGATIVE_INFINITY} and always requesting only the fallback image.
 *
 */
public class FallbackImageSettings extends ColoredModel {

    public FallbackImageSettings(ModelContext parent, Color layerColor) {
        super(parent, layerColor);
    }

    @Override
    public double getScaledValue(short decimalPlaces, Length metrics) {
        // Never scaled, whatever reference scale a parent has.
        return Double.NEGATIVE_INFINITY;
    }

    @Override
    public Object getProperty(final String key, final Object defaultValue) {
        // The fallback-only flag is forced to true regardless of the stored value or default; all
        // other keys go to the parent.
        if ("Draw.Image.OnlyFallback".equals(key)) {
            return true;
        }
        return super.getProperty(key, defaultValue);
    }
}
