/*
 * Three attribute visibility modes in stored-index order, each carrying a Boolean: false for
 * AllInvisible, true for AllVisible and null for VisibleByAttribute.
 */
package de.torrino.ac.database;

import unnamed.ElementAccess;

/**
 * Visibility of attributes
 */
@SuppressWarnings({"MnemonicStyleVariableNaming"})
public enum AttributeVisibility {
    AllInvisible(Boolean.FALSE),
    VisibleByAttribute(null),
    AllVisible(Boolean.TRUE),
    ;

    // Nullable; VisibleByAttribute is the one constant that stores null.
    private final Boolean visibleFlag;

    AttributeVisibility(Boolean visibleFlag) {
        this.visibleFlag = visibleFlag;
    }

    private final static AttributeVisibility[] allValues = AttributeVisibility.values();

    // Index 1 decodes to VisibleByAttribute.
    public static AttributeVisibility fromIndex(short index, AttributeVisibility defaultValue) {
        return ElementAccess.getOrDefault(allValues, index, defaultValue);
    }
}
