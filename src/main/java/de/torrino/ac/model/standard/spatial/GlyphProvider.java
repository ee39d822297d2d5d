package de.torrino.ac.model.standard.spatial;

/**
 * Provides glyph sets for code points.
 */
public interface GlyphProvider {

  /**
   * Returns the glyph set for code point c, filled or outlined.
   */
  GlyphSet glyphFor(int c, boolean filled);
}
