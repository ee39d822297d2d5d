package de.torrino.drawing.model;

/**
 * A model context with settable properties.
 */
public interface PropertyStyle extends ModelContext {
    /**
     * Set a property to be published by this style.
     * @param key name of the property
     * @param value the property's value
     */
    void setProperty(String key, Object value);

    /**
     * Get a previously set property.
     * @param key  name of the property
     * @return the property - may be null
     */
    Object getProperty(String key);
}
