package de.torrino.ac.database;

import de.torrino.util.Iterables;

/**
 * A source of font glyphs, such as a text style with its primary font.
 */
public interface GlyphSource {

    /** Returns the aspects that describe the font, such as its name and path. */
    Iterables<EntityType> getFontAttributes();

    /** Returns the character of the font at the code index, or U+FFFF if there is none. */
    char getGlyph(int codeIndex);
}
