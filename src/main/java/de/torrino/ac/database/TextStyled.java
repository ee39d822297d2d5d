package de.torrino.ac.database;

/**
 * An entity whose text is drawn with a text style; a resolved style reference sets it.
 */
public interface TextStyled extends StyleListener {
    /** Returns the text style. */
    TextStyleRecord getStyle();

    /** Sets the text style. */
    void setStyle(TextStyleRecord style);

    /**
     * A changed style reference is passed straight through to setStyle, so the entity always holds
     * the style it was last told about.
     */
    @Override
    default void styleChanged(TextStyleRecord style) {
        setStyle(style);
    }
}
