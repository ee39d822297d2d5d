package de.torrino.ac.database;

/**
 * Holds the color settings of an object (ACI index, true color, color book name and
 * transparency), so that {@link AciColor} can read and write them in one place.
 */
public interface ObjectSettings {
    /** Returns the ACI color index (256 = by layer, 0 = by block). */
    short getColorIndex();

    /** Sets the ACI color index. */
    void setColorIndex(short colorIndex);

    /** Returns the true color value, {@code Integer.MIN_VALUE} if unset. */
    int getTrueColor();

    /** Sets the true color value. */
    void setTrueColor(int trueColor);

    /** Returns the color book name, or {@code null}. */
    String getNamedColor();

    /** Sets the color book name. */
    void setNamedColor(String colorName);

    /** Returns the transparency value. */
    int getTransparency();

    /** Sets the transparency value. */
    void setTransparency(int transparency);

    /** Returns the RGB of the true color. */
    default int getColorRgb() {
        // The RGB accessors only alias the true color ones, so both read and write the same value.
        return getTrueColor();
    }

    /** Sets the RGB of the true color. */
    default void setColorRgb(int rgb) {
        setTrueColor(rgb);
    }

    /** Returns the color book name. */
    default String getColorName() {
        // The color name accessors alias the color book name; no second value is stored.
        return getNamedColor();
    }

    /** Sets the color book name. */
    default void setColorName(String name) {
        setNamedColor(name);
    }

    /** Returns the packed value whose top byte picks the alpha mode: the transparency. */
    default int getColorPacked() {
        // Packed value and transparency are one value, so setting either changes the other.
        return getTransparency();
    }

    /** Sets the packed value, that is the transparency. */
    default void setColorPacked(int packed) {
        setTransparency(packed);
    }
}
