/*
 * Wraps another CadFont and forwards every glyph, metric, text and type query to it unchanged. It
 * differs from the delegate in three ways: isFallback always reports true, toString appends a
 * marker, and charAt decodes indexes with its own encoding. That encoding is TTF_ENCODING when the
 * delegate is TrueType; otherwise it is the charset ShxFont returns for the character table style
 * name.
 */
package de.torrino.ac.fonts;

import java.util.Set;

import unnamed.Bounds3DBuilder;
import unnamed.BoundsBuilder;
import unnamed.Sink3D;
import unnamed.ShxFont;
import unnamed.Transform;
import unnamed.Vector2;

public class SubstitutedFont implements CadFont {
  private final FontTypes.FontEncoding charMap;
  private final CadFont delegate;

  /**
   * For a TrueType delegate the style name is ignored; the encoding is chosen once here and never
   * changes.
   */
  public SubstitutedFont(String charTableStyle, CadFont delegate) {
    if (delegate.getType() == FontType.TTF) {
      charMap = FontTypes.TTF_ENCODING;
    } else {
      charMap = ShxFont.charsetForName(charTableStyle);
    }
    this.delegate = delegate;
  }

  @Override
  public String getFileName() {
    return delegate.getFileName();
  }

  @Override
  public String getDescription() {
    return delegate.getDescription();
  }

  @Override
  public Glyph getFallbackGlyph(double scale) {
    return delegate.getFallbackGlyph(scale);
  }

  @Override
  public Glyph getGlyph(int character, double scale) {
    return delegate.getGlyph(character, scale);
  }

  @Override
  public Glyph resolveGlyph(int character, double scale, Glyph glyph) {
    return delegate.resolveGlyph(character, scale, glyph);
  }

  @Override
  public double getCharWidth(double scale) {
    return delegate.getCharWidth(scale);
  }

  @Override
  public double getCharHeight(double scale) {
    return delegate.getCharHeight(scale);
  }

  @Override
  public double getBaselineOffset(double scale) {
    return delegate.getBaselineOffset(scale);
  }

  @Override
  public double getAscent(double scale) {
    return delegate.getAscent(scale);
  }

  @Override
  public double getDescent(double scale) {
    return delegate.getDescent(scale);
  }

  @Override
  public Bounds3DBuilder getTextShape(String text, double ow, double oh, double ax, double ay, boolean vertical) {
    return delegate.getTextShape(text, ow, oh, ax, ay, vertical);
  }

  @Override
  public BoundsBuilder getTextOutline(String text, double ow, double oh, double ax, double ay, boolean vertical) {
    return delegate.getTextOutline(text, ow, oh, ax, ay, vertical);
  }

  @Override
  public void drawText(Sink3D sink, Transform transform, String text, double ow, double oh, double ax, double ay, boolean vertical) {
    delegate.drawText(sink, transform, text, ow, oh, ax, ay, vertical);
  }

  @Override
  public Vector2 measureText(String text, double ow, double oh, double ax, double ay, boolean vertical) {
    return delegate.measureText(text, ow, oh, ax, ay, vertical);
  }

  @Override
  public Set<Integer> getGlyphCodes() {
    return delegate.getGlyphCodes();
  }

  @Override
  public boolean hasGlyph(int character) {
    return delegate.hasGlyph(character);
  }

  @Override
  public FontType getType() {
    return delegate.getType();
  }

  @Override
  public boolean isFallback() {
    // True even when the delegate is a real match, so callers can tell that a substitution took
    // place.
    return true;
  }

  @Override
  public String toString() {
    // The marker lets logs tell a substitute apart from the delegate printed on its own.
    return delegate + " (subst.)";
  }

  /**
   * Returns the character associated with <var>index</var> using the
   * character encoding of this font.
   * @param index character index
   * @return the mapped character, if a mapping applies, otherwise the default character
   */
  @Override
  public char charAt(int index) {
    // Only indexes 0 to 254 are decoded, and the byte cast makes 128 to 254 negative before
    // decodeChar sees them. With a null or empty encoding, or any other index, the interface
    // default applies.
    if (charMap != null && !charMap.isEmpty() && index >= 0 && index < 255) {
      return FontTypes.decodeChar((byte) index, charMap);
    }
    return CadFont.super.charAt(index);
  }
}
