/*
 * Merges two CadFonts into one. Glyphs come from either font, while the file name and every metric
 * come from the secondary font. getGlyph decides which font is asked first. The outline, draw and
 * measure methods all walk the text by code point. When no glyph is found they use the primary
 * font's fallback glyph, and they step a pen offset by each glyph's advance. Glyph codes, hasGlyph
 * and isFallback take both fonts into account, and the type becomes BigFont when the two types
 * differ.
 */
package de.torrino.ac.fonts;

import de.torrino.util.CodePointIterator;

import java.awt.Shape;
import java.util.HashSet;
import java.util.Set;

import unnamed.Bounds3D;
import unnamed.Bounds3DBuilder;
import unnamed.BoundsBuilder;
import unnamed.MutableVector2;
import unnamed.Geometries;
import unnamed.Shapes;
import unnamed.Point3;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.Vector2;
import unnamed.Vector2Impl;

public class CombinedFont implements CadFont
{
  private final CadFont primary;
  private final CadFont secondary;

  /**
   * Creates a new bigfont
   * @param primary the primary (non-bigfont) font
   * @param secondary the bigfont
   */
  public CombinedFont(CadFont primary, CadFont secondary)
  {
    this.primary = primary;
    this.secondary = secondary;
  }

  @Override
  public String getFileName()
  {
    return secondary.getFileName();
  }

  @Override
  public String getDescription()
  {
    String primary = this.primary.getDescription();
    String secondary = this.secondary.getDescription();
    // A null description from either font is shown as "?", so a secondary without description
    // gives "name|?".
    return String.format("%s|%s", primary!=null ? primary:"?", secondary!=null ? secondary:"?");
  }

  @Override
  public Glyph getFallbackGlyph(double heightScale)
  {
    // The fallback glyph always comes from the primary font, whichever font is preferred in
    // getGlyph.
    return primary.getFallbackGlyph(heightScale);
  }

  @Override
  public Glyph getGlyph(int code, double heightScale)
  {
    // The secondary font is asked first unless it is a fallback font and the primary is not. For
    // example, a fallback secondary with a regular primary lets the primary win for a code that
    // both fonts contain.
    if (secondary.isFallback() && !primary.isFallback()) {
      if (primary.hasGlyph(code)) return primary.getGlyph(code, heightScale);
      if (secondary.hasGlyph(code)) return secondary.getGlyph(code, heightScale);
    } else {
      if (secondary.hasGlyph(code)) return secondary.getGlyph(code, heightScale);
      if (primary.hasGlyph(code)) return primary.getGlyph(code, heightScale);
    }
    // special handling
    if (secondary.isFallback() && !primary.isFallback()) {
      // When neither font reports the code, getGlyph is still called in the same preference order,
      // so a font can supply a glyph it does not list. A null result passes on to the other font
      // and then to the caller.
      Glyph glyph = primary.getGlyph(code, heightScale);
      return glyph != null ? glyph : secondary.getGlyph(code, heightScale);
    }
    Glyph glyph = secondary.getGlyph(code, heightScale);
    return glyph != null ? glyph : primary.getGlyph(code, heightScale);
  }

  @Override
  public Glyph resolveGlyph(int code, double heightScale, Glyph defaultGlyph)
  {
    Glyph glyph = getGlyph(code, heightScale);
    return glyph != null ? glyph : defaultGlyph;
  }

  @Override
  public double getCharWidth(double scale)
  {
    return secondary.getCharWidth(scale);
  }

  @Override
  public double getCharHeight(double scale)
  {
    return secondary.getCharHeight(scale);
  }

  @Override
  public double getBaselineOffset(double scale)
  {
    return secondary.getBaselineOffset(scale);
  }

  @Override
  public double getAscent(double scale)
  {
    return secondary.getAscent(scale);
  }

  @Override
  public double getDescent(double scale)
  {
    return secondary.getDescent(scale);
  }

  @Override
  public Bounds3DBuilder getTextShape(String text, double scale, double widthScale, double obliqueAngle, double lineHeight, boolean vertical)
  {
    return new Bounds3DBuilder(getTextOutline(text, scale, widthScale, obliqueAngle, lineHeight, vertical));
  }

  @Override
  public BoundsBuilder getTextOutline(String text, double scale, double widthScale, double obliqueAngle, double lineHeight, boolean vertical)
  {
    BoundsBuilder builder = new BoundsBuilder();
    MutableVector2 off = new MutableVector2();
    CodePointIterator codes = new CodePointIterator(text);
    while (codes.current()!=-1) {
      Glyph glyph = getGlyph(codes.current(), scale);
      if (glyph==null) {
        glyph = getFallbackGlyph(scale);
      }
      // Only the start and end corners of the clip bounds feed the builder, with x stretched by
      // widthScale and y left as is. A glyph with an empty shape adds no points but still moves
      // the pen.
      Bounds3D bounds = Shapes.clipOf(glyph.getShape(vertical));
      if (bounds.hasPoints()) {
        Point3 p1= bounds.start();
        Point3 p2 = bounds.end();
        builder.addPoint(off.getX() + widthScale * p1.getX(), off.y + p1.getY());
        builder.addPoint(off.getX() + widthScale * p2.getX(), off.y + p2.getY());
      }
      Vector2 adv = glyph.getAdvance(vertical);
      // The x step is widthScale times obliqueAngle times the advance's x, plus lineHeight; the y
      // step is the advance's y. For example, widthScale 2, obliqueAngle 1, lineHeight 0.5 and
      // advance (3,0) move x by 6.5.
      off.advance(widthScale * obliqueAngle * adv.getX() + lineHeight, adv.getY());
      codes.next();
    }
    return builder;
  }

  @Override
  public void drawText(Sink3D sink, Transform transform, String text, double scale, double widthScale, double obliqueAngle, double lineHeight, boolean vertical)
  {
    MutableVector2 off = new MutableVector2();
    // Scales only x, so each glyph is stretched by widthScale and combined with the translation to
    // the pen offset and the caller's transform.
    Transform scaleShape = Geometries.scaling(widthScale, 1.0, 1.0);
    CodePointIterator codes = new CodePointIterator(text);
    while (codes.current()!=-1) {
      Glyph glyph = getGlyph(codes.current(), scale);
      if (glyph==null) {
        glyph = getFallbackGlyph(scale);
      }
      Shape shape = glyph.getShape(vertical);
      Shapes.feedPoints(sink, transform.concat(Geometries.translation(off).concat(scaleShape)), shape);
      Vector2 adv = glyph.getAdvance(vertical);
      off.advance(widthScale * obliqueAngle * adv.getX() + lineHeight, adv.getY());
      codes.next();
    }
  }

  @Override
  public Vector2 measureText(String text, double scale, double widthScale, double obliqueAngle, double lineHeight, boolean vertical)
  {
    Vector2 advance = Vector2.ZERO;
    CodePointIterator codes = new CodePointIterator(text);
    while (codes.current()!=-1) {
      Glyph glyph = getGlyph(codes.current(), scale);
      if (glyph==null) {
        glyph = getFallbackGlyph(scale);
      }
      advance = advance.add(glyph.getAdvance(vertical));
      codes.next();
    }
    // With widthScale 1, obliqueAngle 1 and lineHeight 0, the summed advance is returned
    // unchanged. Otherwise x is scaled by obliqueAngle and widthScale plus lineHeight per char of
    // the text, and y is scaled by obliqueAngle.
    if (widthScale==1 && obliqueAngle==1 && lineHeight==0) return advance;
    return new Vector2Impl(advance.getX() * obliqueAngle * widthScale +  text.length() * lineHeight, advance.getY() * obliqueAngle);
  }

  @Override
  public Set<Integer> getGlyphCodes()
  {
    // Copies into a new set, so neither font's own set is modified; a code present in both fonts
    // appears once.
    Set<Integer> ret = new HashSet<>(secondary.getGlyphCodes());
    ret.addAll(primary.getGlyphCodes());
    return ret;
  }

  @Override
  public boolean hasGlyph(int code)
  {
    return secondary.hasGlyph(code) || primary.hasGlyph(code);
  }

  @Override
  public FontType getType()
  {
    // Equal types pass through unchanged; any two differing types report BigFont.
    return primary.getType() != secondary.getType()
        ? FontType.BigFont
        : secondary.getType();
  }

  @Override
  public boolean isFallback() {
    return secondary.isFallback() || primary.isFallback();
  }

  @Override
  public String toString()
  {
    return String.format("Bigfont Combi {%s|%s}", primary, secondary);
  }
}
