package de.torrino.ac.database;

/**
 * A constant that names the message key of its label, so it can be listed with a localized text.
 */
public interface ColorVariableHolder extends LocalizedLabel {

    /** Returns the message key of the label. */
    String getColorVariable();

    /** The localization key is the color variable key. */
    @Override
    default String getKey() {
        // The label is looked up under the same key as the color variable.
        return getColorVariable();
    }
}
