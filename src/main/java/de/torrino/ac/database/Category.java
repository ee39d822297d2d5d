package de.torrino.ac.database;

import de.torrino.i18n.Messages;

/**
 * How much an object weighs for the drawing: whether a problem with it may be ignored, is serious,
 * or stops the loading.
 */
public enum Category {
    /** A small matter; the drawing stays usable without the object. */
    Venial,
    /** The object carries visible content of the drawing. */
    Substantial,
    /** A problem with the object makes the drawing unusable. */
    Fatal,
    /** The weight of the object is not known (e.g. proxies). */
    Unknown;

    /**
     * Get the localized text telling what the weight means for the drawing.
     *
     * @return the text under the key {@code Category.}<i>name</i>
     */
    public String getLabel() {
        // Each constant needs a message under Category.<name>, e.g. Category.Venial; renaming a
        // constant changes its key.
        return Messages.getString("Category." + name());
    }
}
