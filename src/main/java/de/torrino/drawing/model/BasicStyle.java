/*
 * A complete ModelContext built from fixed values. ACI colors become AWT colors through one
 * ColorPalette, and no properties are stored, so every lookup returns its default. The offset is
 * 0.0, and layer visibility is read from the layer itself. The constants are built on it, and the
 * thawed variants override resolve so that every layer counts as on and thawed.
 */
package de.torrino.drawing.model;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.ColorPalette;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Layer;
import de.torrino.ac.database.LineWeights;
import de.torrino.ac.database.StyleResolver;
import de.torrino.util.measure.Length;

import java.awt.Color;

/**
 * The most basic style implementation. Has a single color and line scale.
 * 
 */
public class BasicStyle implements ModelContext {
    public static final ModelContext BLACK = new BasicStyle(Color.BLACK);
    /** @deprecated use {@link #BLACK} */
    @Deprecated
    public static final ModelContext BLACK_LEGACY = BLACK;
    public static final ModelContext WHITE = new BasicStyle(Color.WHITE);
    /** @deprecated use {@link #WHITE} */
    @Deprecated
    public static final ModelContext WHITE_LEGACY = WHITE;
    /**
     * Anonymous subclass that draws like BLACK but ignores the layer's own visibility in resolve.
     */
    public static final ModelContext BLACK_THAWED = new BasicStyle(Color.BLACK) {
        @Override
        public Layer.LayerAppearance resolve(Layer layer) {
            return Layer.LayerAppearance.OnThawed;
        }
    };
    /** @deprecated use {@link #BLACK_THAWED} */
    @Deprecated
    public static final ModelContext BLACK_THAWED_LEGACY = BLACK_THAWED;
    public static final ModelContext WHITE_THAWED = new BasicStyle(Color.WHITE) {
        @Override
        public Layer.LayerAppearance resolve(Layer layer) {
            return Layer.LayerAppearance.OnThawed;
        }
    };

    /** @deprecated use {@link #WHITE_THAWED} */
    @Deprecated
    public static final ModelContext WHITE_THAWED_LEGACY = WHITE_THAWED;

    private final Color color;
    private final ColorPalette hatch;
    private final DisplayMode visibilityRule;
    private final double scale;
    private final short lineWeight;

    public BasicStyle() {
        this(Color.BLACK);
    }

    public BasicStyle(final Color color) {
        // The palette is derived from the single color through ColorPalette.fromColor.
        this(color, ColorPalette.fromColor(color));
    }

    public BasicStyle(final Color color, final ColorPalette hatch) {
        this(color, hatch, DisplayMode.DEFAULT_RULE);
    }

    public BasicStyle(final Color color, final ColorPalette hatch, final DisplayMode visibilityRule) {
        // Negative infinity marks an unset scale, which getScaledValue passes through unchanged;
        // the line weight starts at 0.
        this(color, hatch, visibilityRule, Double.NEGATIVE_INFINITY, (short)0);
    }
    
    public BasicStyle(final Color color, final ColorPalette hatch, final DisplayMode visibilityRule, double scale, short lineWeight) {
        this.color = color;
        this.hatch = hatch;
        this.visibilityRule = visibilityRule;
        this.scale = scale;
        this.lineWeight = lineWeight;
    }
    
    @Override
    public Color getColor( final AciColor color, final DbRecord layer ) {
        // Only the palette decides; the layer argument and the base color play no part.
        return hatch.toAwtColor( color );
    }
    
    @Override
    public Color getBaseColor() {
        return color;
    }
    
    @Override
    public double getScaledValue(short weight, Length length) {
        // With the marker scale the result is negative infinity whatever the weight; any other
        // scale goes to LineWeights.getStrokeWidth together with the weight and the length.
        return scale == Double.NEGATIVE_INFINITY ? scale : LineWeights.getStrokeWidth(weight, scale, length);
    }

    @Override
    public DisplayMode getVisibilityRule() {
        return visibilityRule;
    }

    @Override
    public double getOffset() {
        return 0.0;
    }

    @Override
    public Object getProperty(String key, Object dflt) {
        return dflt;
    }

    @Override
    public boolean getBooleanProperty(String key, boolean dflt) {
        return dflt;
    }

    @Override
    public Layer.LayerAppearance resolve( Layer layer ) {
        // Visibility is whatever the layer reports, with no override.
        return layer.getVisibility();
    }

    @Override
    public StyleResolver getBase() {
        // Returns itself, since there is no inner style to defer to.
        return this;
    }
}
