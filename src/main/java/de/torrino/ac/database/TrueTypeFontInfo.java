package de.torrino.ac.database;

import java.util.Objects;

import unnamed.EedGroup;
import unnamed.Tag;

/**
 * The TrueType font a text style names in its "ACAD" extended data, which takes the place of the
 * style's plain font file name.
 */
public final class TrueTypeFontInfo {

    /** Group code of the font name in the extended data. */
    private static final short FONT_NAME_CODE = 1000;

    private final String fontFile;

    private TrueTypeFontInfo(String fontFile) {
        this.fontFile = fontFile;
    }

    /**
     * Reads the font of the style's "ACAD" extended data.
     * @param style the text style
     * @return the font, or {@code null} if the style has no such data
     */
    public static TrueTypeFontInfo of(TextStyleRecord style) {
        // Only the extended data of the "ACAD" application is searched.
        final EedGroup record = style.findXData("ACAD");
        if (record == null) {
            return null;
        }
        // The first group 1000 wins; if there is none, the result is null, as it is without the
        // data.
        for (Tag tag : record.getCodes(false)) {
            if (tag.getGroupCode() == FONT_NAME_CODE) {
                return new TrueTypeFontInfo(tag.getString());
            }
        }
        return null;
    }

    /** Tells whether a font name is given. */
    public boolean hasFontFile() {
        // An empty name counts as no font, the same as null.
        return fontFile != null && !fontFile.isEmpty();
    }

    /** Returns the font name. */
    public String getFontFile() {
        return fontFile;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends on the name alone, and two null names are equal.
        return o instanceof TrueTypeFontInfo && Objects.equals(fontFile, ((TrueTypeFontInfo) o).fontFile);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(fontFile);
    }

    @Override
    public String toString() {
        return "TrueTypeFontInfo[" + fontFile + "]";
    }
}
