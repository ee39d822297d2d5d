package de.torrino.drawing.model;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.StyleResolver;
import de.torrino.util.measure.Length;

import java.awt.Color;

/**
 * A collection of styling decisions for the drawing (colors, line types, weights...).
 */
public interface ModelContext extends StyleResolver {
    /**
     * Resolve an ACI color to an AWT color.
     * @param color the color to resolve
     * @param fallbackLayer  the layer to use if ByLayer resolution is needed
     * @return the resolved color
     */
    Color getColor( final AciColor color, final DbRecord fallbackLayer );
    
    /**
     * Get the base color to draw the design against.
     * @return the base color
     */
    Color getBaseColor();
    
    /**
     * Get the drawing's current visibility rule (which objects should be drawn, and how).
     * @return the visibility rule
     */
    DisplayMode getVisibilityRule();
    
    /**
     * Get the value actually used for the specified line weight.
     * @param weight the line weight
     * @param length the length to use for the line weight measurement
     * @return the actual line weight
     */
    double getScaledValue(short weight, Length length);
    
    /**
     * Get the default offset.
     * @return the offset
     */
    double getOffset();
    
    /**
     * Get a property associated with this style.
     * @param key the property key
     * @param dflt the fallback if the property wasn't defined
     * @return the property, or the fallback if the property isn't present
     */
    Object getProperty(String key, Object dflt);
    
    /**
     * Get a flag property.
     * @param key the property key
     * @param dflt the fallback if the property wasn't defined
     * @return the property value
     */
    boolean getBooleanProperty(final String key, boolean dflt);

    /**
     * Get the base resolver for layer visibility.
     * @return the base resolver
     */
    StyleResolver getBase();
}
