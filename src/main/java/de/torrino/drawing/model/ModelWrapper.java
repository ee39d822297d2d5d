/*
 * Base for styles that change a few answers of another context: every query goes to the wrapped
 * inner context unless a subclass overrides it.
 */
package de.torrino.drawing.model;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Layer;
import de.torrino.ac.database.StyleResolver;
import de.torrino.util.measure.Length;

import java.awt.Color;

/**
 * A style that delegates to a wrapped style.
 */
public abstract class ModelWrapper implements ModelContext {
    /** The inner style to wrap */
    protected final ModelContext inner;

    protected ModelWrapper(final ModelContext inner) {
        this.inner = inner;
    }

    /**
     * Get the inner style to wrap.
     * @return the inner style
     */
    public ModelContext getInner() {
        return inner;
    }
    
    @Override
    public Color getColor(AciColor color, DbRecord layer ) {
        return inner.getColor( color, layer );
    }
    
    @Override
    public Color getBaseColor() {
        return inner.getBaseColor();
    }
    
    @Override
    public DisplayMode getVisibilityRule() {
        return inner.getVisibilityRule();
    }
    
    @Override
    public double getScaledValue(short weight, Length length) {
        return inner.getScaledValue( weight, length );
    }
    
    @Override
    public double getOffset() {
        return inner.getOffset();
    }
    
    @Override
    public Object getProperty(String key, Object dflt) {
        return inner.getProperty( key, dflt );
    }
    
    @Override
    public boolean getBooleanProperty(String key, boolean dflt) {
        // Goes through this object's own getProperty, so a subclass override for a key is seen.
        // Null as the default separates an absent key from a stored value, and a stored value that
        // is not a Boolean makes the cast throw ClassCastException.
        Boolean b = (Boolean)getProperty(key, null);
        return b != null ? b.booleanValue() : dflt;
    }
    
    @Override
    public Layer.LayerAppearance resolve( Layer layer ) {
        return inner.resolve(layer);
    }
    
    @Override
    public StyleResolver getBase() {
        // Returns the inner context itself, one step down, not the inner context's own base.
        return inner;
    }
}
