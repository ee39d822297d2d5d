/*
 * Maps a view's fill mode onto the Draw.FillMode property of the style that drawing reads.
 * wrapModel reuses a model that already is a PropertyStyle and sets the property on it directly.
 * Any other model gets a wrapper that stores only that one property and passes every other query
 * to the model. Wireframe stores false, Filled stores true, and Default reads the property, which
 * on the wrapper clears it so that no fill mode is forced.
 */
package de.torrino.ac.view.standard;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Layer;
import de.torrino.ac.database.StyleResolver;
import de.torrino.drawing.model.DisplayMode;
import de.torrino.drawing.model.ModelContext;
import de.torrino.drawing.model.PropertyStyle;
import de.torrino.util.measure.Length;

import java.awt.Color;

public enum FillMode {
    Default,
    Wireframe, // do not fill shapes
    Filled;

    public ModelContext wrapModel(ModelContext model) {
        final ModelContext base = model;
        PropertyStyle style;
        // The caller's own object is changed and returned, so the setting stays on that model
        // after this call.
        if (model instanceof PropertyStyle) {
            style = (PropertyStyle)model;
        } else {
            style = new PropertyStyle() {
                // Null means no fill mode is stored; setProperty keeps no other key, so all other
                // keys read back as null.
                Boolean fillMode;

                @Override
                public void setProperty(String key, Object value) {
                    if ("Draw.FillMode".equals(key)) {
                        fillMode = (Boolean)value;
                    }
                }

                @Override
                public Object getProperty(String key) {
                    if ("Draw.FillMode".equals(key)) {
                        // Only the one-argument read empties the field; the other getters leave it
                        // as it is.
                        Boolean result = fillMode;
                        fillMode = null; // reading the fill mode resets it
                        return result;
                    } else {
                        return null;
                    }
                }

                @Override
                public Color getColor(AciColor color, DbRecord ctx) {
                    return base.getColor(color, ctx);
                }

                @Override
                public Color getBaseColor() {
                    return base.getBaseColor();
                }

                @Override
                public DisplayMode getVisibilityRule() {
                    return base.getVisibilityRule();
                }

                @Override
                public double getScaledValue(short resolution, Length x) {
                    return base.getScaledValue(resolution, x);
                }

                @Override
                public double getOffset() {
                    return base.getOffset();
                }

                @Override
                public Object getProperty(String key, Object defaultValue) {
                    // This read does not clear the stored value, unlike getProperty(key).
                    return "Draw.FillMode".equals(key) ? fillMode : defaultValue;
                }

                @Override
                public boolean getBooleanProperty(String key, boolean defaultValue) {
                    // While no fill mode is stored, the caller's default decides, which is the
                    // state Default leaves behind on the wrapper.
                    return "Draw.FillMode".equals(key) && (fillMode != null)? fillMode : defaultValue;
                }

                @Override
                public Layer.LayerAppearance resolve(Layer layer) {
                    return base.resolve(layer);
                }

                @Override
                public StyleResolver getBase() {
                    return base;
                }
            };
        }
        switch(this) {
            case Default:
                // reading the property clears any fill mode set before
                style.getProperty("Draw.FillMode");
                break;
            case Wireframe:
                style.setProperty("Draw.FillMode", false);
                break;
            case Filled:
                style.setProperty("Draw.FillMode", true);
                break;
        }
        // The returned style, not the model passed in, carries the fill mode, so callers must draw
        // with this result.
        return style;
    }
}
