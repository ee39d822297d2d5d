/*
 * Builds one GlyphSet per code point from the font on first request and keeps it, resolving at
 * scale 1.0 with the font's fallback glyph.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.fonts.Glyph;
import de.torrino.ac.fonts.CadFont;

import java.util.HashMap;
import java.util.Map;

public class CachingGlyphProvider implements GlyphProvider {

  private final CadFont fonts;
  private final Map<Integer, GlyphSet> cache = new HashMap<>();

  public CachingGlyphProvider(CadFont fonts) {
    this.fonts = fonts;
  }

  @Override
  public GlyphSet glyphFor(int c, boolean filled) {
    // Keyed by code point only, so the filled flag of the first call for a code point is the one
    // kept.
    GlyphSet g = cache.get(c);
    if (g == null) {
      Glyph glyph = fonts.resolveGlyph(c, 1.0, fonts.getFallbackGlyph(1.0));
      g = new GlyphSet(glyph, filled);
      cache.put(c, g);
    }
    return g;
  }
}
