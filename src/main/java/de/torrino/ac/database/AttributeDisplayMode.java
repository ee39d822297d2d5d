package de.torrino.ac.database;

/**
 * Display of attributes, header variable {@code $ATTMODE}; the ordinal is the stored value.
 */
public enum AttributeDisplayMode
{
    /** No attributes are shown. */
    Off,
    /** Attributes are shown as they are flagged. */
    Normal,
    /** All attributes are shown, invisible ones too. */
    All
}
