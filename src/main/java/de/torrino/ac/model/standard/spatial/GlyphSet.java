package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.fonts.Glyph;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

import unnamed.Point3D;
import unnamed.TransformedShape;
import unnamed.Transform;
import unnamed.Vector2;

/**
 * Represents the glyph shapes of a font for one flag setting.
 *
 */
public class GlyphSet {

  /** The font providing the glyphs. */
  private final Glyph font;
  /** The glyph shape. */
  private final TransformedShape<?> glyphs;
  /** The flag passed to the font. */
  private final boolean flag;
  /** Whether the font provides at least one glyph for the flag. */
  private final boolean hasGlyphs;

  /**
   * Constructor.
   *
   * @param font The font providing the glyphs
   * @param flag Flag passed to the font
   */
  public GlyphSet(final Glyph font, final boolean flag) {
    this.font = font;
    this.flag = flag;
    // Computed once at construction; later changes to the font are not reflected.
    hasGlyphs = font.getOutlineSize(flag) > 0;
    glyphs = new TransformedShape<>(
        font.getShape(flag), font.isRaster());
  }

  /**
   * Draws the glyphs in the given frame.
   *
   * @param coll target to draw to
   * @param frame Frame in which the glyphs are drawn
   * @param aci  Current Color
   * @param lens Current flags, replaced by 0 for filled glyphs
   */
  public void drawTo(final GlyphTarget coll, final Transform frame,
      final Color aci, double lens) {
    if (hasGlyphs) {
      if (glyphs.isFilled()) {
        // Filled glyphs are drawn with flags 0, whatever the caller passed.
        lens = 0.;
      }
      coll.drawPath(glyphs.withTransform(frame), aci, lens);
    }
  }

  /**
   * Draws the glyphs.
   *
   * @param g Painter to get drawing calls
   * @param aci  Current Color
   * @param lens Current flags, replaced by 0 for filled glyphs
   */
  public void drawOn(final Painter g, final Color aci,
      double lens) {
    if (hasGlyphs) {
      if (glyphs.isFilled()) {
        lens = 0.;
      }
      g.drawShape(glyphs, aci, lens);
    }
  }

  public Vector2 getOutline() {
    return font.getAdvance(flag);
  }

  /**
   * Converts the font's line points to 3D points with z = 0.
   *
   * @return Point data, or {@code null} if there is none
   */
  Point3D[][] getPaths() {
    final float[][][] pos = font.getOutlinePoints(flag);
    // An empty line point array gives null, not an empty result.
    if (pos.length > 0) {
      final Point3D[][] result = new Point3D[pos.length][];
      for (int j = 0; j < pos.length; ++j) {
        result[j] = new Point3D[pos[j].length];
        for (int i = 0; i < pos[j].length; ++i) {
          // Only the first two coordinates of each point are used; z is fixed at 0.
          result[j][i] = new Point3D(
              pos[j][i][0], pos[j][i][1], 0.);
        }
      }
      return result;
    }
    return null;
  }

  /**
   * Provides the number of glyphs.
   *
   * @return number of glyphs.
   */
  int getCount() {
    return font.getOutlineSize(flag);
  }

  /**
   * Returns a PathIterator for the glyph shape translated by the given offset.
   *
   * @return a PathIterator for the Glyphs
   *
   * @param x  offset
   * @param y  offset
   */
  public PathIterator getPathIterator(
      final double x, final double y) {
    // Builds the iterator from the font's current shape, not from the stored glyph shape.
    return font.getShape(flag)
        .getPathIterator(
            AffineTransform.getTranslateInstance(x, y));
  }

  public boolean isEmpty() {
    // Returns whether the font provides no glyph for the flag.
    return !hasGlyphs;
  }
}
