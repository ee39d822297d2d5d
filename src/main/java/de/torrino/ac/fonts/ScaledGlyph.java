/*
 * Wraps a Glyph and multiplies its outline points, shape, bounds and advance by separate x and y
 * factors, while passing the outline size and raster flag through unchanged.
 */
package de.torrino.ac.fonts;

import java.awt.Shape;

import unnamed.Pair;
import unnamed.ScaledShape;
import unnamed.Vector2;
import unnamed.Vector2Impl;

public class ScaledGlyph implements Glyph {
  private final Glyph glyph;
  private final double scaleX;
  private final double scaleY;

  /**
   * Returns null for null and the base itself at factor 1.0, so unscaled glyphs get no wrapper.
   */
  public static Glyph scaled(Glyph base, double scale) {
    if (base == null)
      return null;
    return scale == 1.0 ? base : new ScaledGlyph(base, scale);
  }

  public ScaledGlyph(Glyph glyph, double scaleX, double scaleY) {
    this.glyph = glyph;
    this.scaleX = scaleX;
    this.scaleY = scaleY;
  }

  public ScaledGlyph(Glyph glyph, double scale) {
    this(glyph, scale, scale);
  }

  @Override
  public float[][][] getOutlinePoints(boolean codesOnly) {
    // The arrays returned by the wrapped glyph are scaled in place, index 0 of each point by
    // scaleX and index 1 by scaleY.
    float[][][] r = glyph.getOutlinePoints(codesOnly);
    for (int i = r.length - 1; i >= 0; --i) {
      for (int j = r[i].length - 1; j >= 0; --j) {
        r[i][j][0] *= scaleX;
        r[i][j][1] *= scaleY;
      }
    }
    return r;
  }

  @Override
  public synchronized Shape getShape(boolean codesOnly) {
    return new ScaledShape(glyph.getShape(codesOnly), scaleX, scaleY);
  }

  @Override
  public boolean isRaster() {
    return glyph.isRaster();
  }

  @Override
  public Pair<Vector2> getBounds() {
    // Null bounds stay null; bounds (1,2)-(3,4) at scale 2 become (2,4)-(6,8).
    Pair<Vector2> b = glyph.getBounds();
    return b == null ? null : Pair.ofSame(
            new Vector2Impl(b.first.getX() * scaleX, b.first.getY() * scaleY),
            new Vector2Impl(b.second.getX() * scaleX, b.second.getY() * scaleY));
  }

  @Override
  public Vector2 getAdvance(boolean codesOnly) {
    Vector2 a = glyph.getAdvance(codesOnly);
    return new Vector2Impl(a.getX() * scaleX, a.getY() * scaleY);
  }

  @Override
  public int getOutlineSize(boolean codesOnly) {
    return glyph.getOutlineSize(codesOnly);
  }
}
