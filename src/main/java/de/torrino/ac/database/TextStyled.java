package de.torrino.ac.database;

/**
 * An entity whose text is drawn with a text style; a resolved style reference sets it.
 */
public interface TextStyled extends StyleListener {
    /** Returns the text style. */
    TextStyle2 getStyle();

    /** Sets the text style. */
    void setStyle(TextStyle2 style);

    @Override
    default void styleChanged(TextStyle2 style) {
        setStyle(style);
    }
}
