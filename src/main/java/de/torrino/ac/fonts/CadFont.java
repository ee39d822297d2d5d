package de.torrino.ac.fonts;

import de.torrino.ac.database.CharLookup;

import java.util.Set;

import unnamed.Bounds3DBuilder;
import unnamed.BoundsBuilder;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.Vector2;

/**
 * Abstraction of a font.
 *
 */
public interface CadFont extends CharLookup
{
    /**
     * Returns the file name of the font.
     * @return the name of the font file
     */
    String getFileName();

    /**
     * Returns the optional descriptive text of the font.
     * @return the description of the font
     */
    String getDescription();

    /**
     * Returns the Glyph used for character codes without a glyph.
     * @param size the height of text
     * @return a Glyph
     */
    Glyph getFallbackGlyph(final double size);

    /**
     * Returns the Glyph for a character code.
     * @param code the character code
     * @param size the height of the text
     * @return The Glyph for that character code or null, if the character code isn't valid or not defined in the font
     */
    Glyph getGlyph(int code, double size);

    /**
     * Returns the Glyph for a character code or <code>fallback</code> if one can't be found.
     * @param code the character code
     * @param size the height of the text
     * @param fallback the Glyph to return if <code>code</code> was invalid or has no Glyph defined
     * @return The Glyph for <code>code</code> or <code>fallback</code> if there is no such
     */
    Glyph resolveGlyph(int code, double size, Glyph fallback);

    /**
     * Determines the width of the font's characters.
     * @param size the size parameter
     * @return The width of a character of the font
     */
    double getCharWidth(double size);

    /**
     * Determines the height of the font's characters.
     * @param size the size parameter
     * @return The height of a character of the font
     */
    double getCharHeight(double size);

    double getBaselineOffset(double size);

    /**
     * Determines the ascent (height above baseline) of the font's characters.
     * @param size the size parameter
     * @return The ascent of a character of the font
     */
    double getAscent(double size);

    /**
     * Determines the descent (spanning below baseline) of the font's characters.
     * @param size the size parameter
     * @return The descent of a character of the font
     */
    double getDescent(double size);

    /**
     * Creates the glyph shape of an unplaced string of text.
     * @param text the text to place
     * @param size the font size
     * @param widthFactor the width factor to apply
     * @param charSpacingFactor the character spacing factor
     * @param charSpacingOffset the character spacing offset
     * @param drawVertical determines whether to draw vertical glyphs
     * @return an unplaced shape covering the glyphs required for the string
     */
    Bounds3DBuilder getTextShape(String text, double size, double widthFactor,
                            double charSpacingFactor, double charSpacingOffset, boolean drawVertical);

    /**
     * Returns the bounds of the glyphs of unplaced text, using the same advance rules as drawText.
     */
    BoundsBuilder getTextOutline(String text, double size, double widthFactor,
                                 double charSpacingFactor, double charSpacingOffset, boolean drawVertical);

    /**
     * Feeds the glyph outlines of text into path, each placed at its pen position and mapped
     * through transform.
     */
    void drawText(Sink3D path, Transform transform, String text, double size, double widthFactor,
                  double charSpacingFactor, double charSpacingOffset, boolean drawVertical);

    /**
     * Returns the summed glyph advance of text after the width and spacing factors.
     */
    Vector2 measureText(String text, double size, double widthFactor, double charSpacingFactor,
                        double charSpacingOffset, boolean drawVertical);

    /**
     * Returns the set of Glyph codes available in that font.
     * @return the set of available Glyph codes
     */
    Set<Integer> getGlyphCodes();

    /**
     * Determines whether a code refers to a glyph in the font.
     * @param code the Glyph code to check
     * @return <code>true</code> is there is a Glyph for that code, <code>false</code> otherwise
     */
    boolean hasGlyph(int code);

    FontType getType();

    boolean isFallback();

    @Override
    default char charAt(int index)
    {
        return index >= 0 && index < 256 ? FontTypes.decodeChar((byte) index, FontTypes.TABLE) : '\uffff';
    }

    /**
     * AbstractFont reports Shape unless a subclass overrides getType.
     */
    enum FontType { Shape, TTF, BigFont }
}
