package de.torrino.ac.view;

import de.torrino.ac.database.StyleResolver;
import de.torrino.ac.database.LineWeights;
import de.torrino.drawing.model.PropertyStyle;
import de.torrino.util.measure.Length;

import java.util.HashMap;

/**
 * Base implementation of {@link PropertyStyle} that remembers properties.
 * Also, a reference scale can be set.
 *
 * @see #setScale(double)
 * @see #getScaledValue(short, Length)
 * @see #setReferenceScale(double)
 */
public abstract class BaseView implements PropertyStyle {

    /**
     * Plain HashMap shared with subclasses; a stored null value reads the same as a missing key in
     * the defaulting getters.
     */
    protected final HashMap<String, Object> properties = new HashMap<>();

    /**
     * To be set by {@link #setScale(double)}.
     */
    private double scale = 0.0;

    /**
     * To be set by {@link #setMargin(double)}.
     */
    private double margin = 0.0;

    /**
     * To be set by {@link #setReferenceScale(double)}.
     */
    private double referenceScale = Double.NEGATIVE_INFINITY;

    /**
     * Unused.
     */
    private short reductionLevel = 0;

    @Override
    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    /**
     * Removes the property stored for {@code key}.
     *
     * @param key key to remove
     * @return the former value, or {@code null} if not in mapping
     */
    @Override
    public Object getProperty(String key) {
        // Reading through this overload consumes the entry, so a second call for the same key
        // returns null.
        return properties.remove(key);
    }

    /**
     * Returns the stored property for {@code key}, if this exists; otherwise {@code null}
     *
     * @param key key to lookup
     * @return {@code key}'s value, or {@code null} if not in mapping
     */
    protected Object peekProperty(String key) {
        return properties.get(key);
    }

    @Override
    public Object getProperty(String key, Object defaultValue) {
        final Object value = peekProperty(key);
        // A stored null falls back to defaultValue.
        return value != null ? value : defaultValue;
    }

    @Override
    public boolean getBooleanProperty(String key, boolean defaultValue) {
        // Throws ClassCastException if the stored value is not a Boolean.
        final Boolean b = (Boolean) peekProperty(key);
        return b != null ? b : defaultValue;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    @Override
    public double getOffset() {
        return margin;
    }

    public void setMargin(double margin) {
        this.margin = margin;
    }

    /**
     * Returns the scaled value for the given decimal places, based on the reference scale.
     *
     * @param decimalPlaces count of decimal places after the dot
     * @param metrics       the metric system lines are measured in
     * @return the corresponding value, or {@link Double#NEGATIVE_INFINITY} if no reference scale is set
     */
    @Override
    public double getScaledValue(short decimalPlaces, Length metrics) {
        // NEGATIVE_INFINITY marks "no reference scale"; passing it to setReferenceScale switches
        // scaling off again.
        return referenceScale != Double.NEGATIVE_INFINITY
            ? LineWeights.getStrokeWidth(decimalPlaces, referenceScale, metrics)
            : Double.NEGATIVE_INFINITY;
    }

    /**
     * Sets the reference scale used by {@link #getScaledValue(short, Length)}.
     *
     * @param referenceScale new scale
     */
    public void setReferenceScale(double referenceScale) {
        this.referenceScale = referenceScale;
    }

    @Override
    public StyleResolver getBase() {
        // This view acts as its own base resolver.
        return this;
    }

}
