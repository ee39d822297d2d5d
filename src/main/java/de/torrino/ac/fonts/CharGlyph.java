package de.torrino.ac.fonts;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.InputStream;

import unnamed.Geometries;
import unnamed.PathBuilder;
import unnamed.Shapes;
import unnamed.Pair;
import unnamed.Vector2;
import unnamed.Vector2Impl;

/**
 * A unicode character glyph (character) of a DVFT font
 */
public class CharGlyph extends GlyphOutline
{
  private final int code;
  private final Vector2 hAdvance;
  private final Vector2 vAdvance;
  private final Shape shape;
  private final Pair<Vector2> clip;
  private final int height;

  /**
   * Creates a glyph from the given data
   * @param code the unicode character code
   * @param horizontalAdvance the horizontal advance value
   * @param verticalAdvance the vertical advance value
   * @param shape the glyph shape
   * @param transform the transformation applied to the glyph shape
   * @param clipBounds the exactly defined bounds of the glyph
   */
  public CharGlyph(int code, double horizontalAdvance, double verticalAdvance, Shape shape, AffineTransform transform, Pair<Vector2> clipBounds)
  {
    this.code = code;
    // Each advance carries a single component: x for horizontal layout, y for vertical layout.
    this.hAdvance = new Vector2Impl(horizontalAdvance, 0.0);
    this.vAdvance = new Vector2Impl(0.0, verticalAdvance);
    this.shape = toPath(shape, transform);
    // height holds the subpath count, which getOutlineSize returns for both orientations.
    this.height = Shapes.countSubpaths(this.shape);
    this.clip = clipBounds;
  }

  /**
   * Reads a glyph from the given InputStream
   * @param in the InputStream to read the character from
   * @throws IOException if anything fails
   */
  public CharGlyph(InputStream in) throws IOException
  {
    // Record layout: u16 code, float horizontal and vertical advance, optional bounds, u16 subpath
    // count, then per subpath a u16 point count and x/y floats.
    code = (char) DvftFont.readUnsignedShort(in);
    float hAdv = DvftFont.readFloat(in);
    float vAdv = DvftFont.readFloat(in);
    this.hAdvance = new Vector2Impl(hAdv, 0);
    this.vAdvance = new Vector2Impl(0, vAdv);
    float x1 = DvftFont.readFloat(in);
    // A NaN first value means no bounds. Only that one float is consumed, and the next field is
    // the subpath count.
    if (!Float.isNaN(x1)) {
      float y1 = DvftFont.readFloat(in);
      float x2 = DvftFont.readFloat(in);
      float y2 = DvftFont.readFloat(in);
      this.clip = Pair.ofSame(new Vector2Impl(x1, y1), new Vector2Impl(x2, y2));
    } else {
      this.clip = null;
    }
    int numSubpaths = DvftFont.readUnsignedShort(in);
    PathBuilder path = Shapes.newPath();
    for (int p = 0; p < numSubpaths; p++) {
      int numPoints = DvftFont.readUnsignedShort(in);
      for (int i = 0; i < numPoints; i++) {
        float x = DvftFont.readFloat(in);
        float y = DvftFont.readFloat(in);
        // The first point of each subpath starts it with moveTo. A subpath with zero points draws
        // nothing but still counts in height.
        if (i==0) path.moveTo(x, y);
        else path.lineTo(x, y);
      }
    }
    path.endPath(); // close last path
    this.shape = path;
    this.height = numSubpaths;
  }

  /**
   * Returns the unicode character code
   * @return the glyph's unicode character code
   */
  public int getCode()
  {
    return this.code;
  }

  @Override
  public boolean isRaster()
  {
    return false;
  }

  @Override
  public Pair<Vector2> getBounds()
  {
    // A new pair is built on each call. The result is null when the glyph has no bounds.
    return this.clip != null ? Pair.ofSame(this.clip.first, this.clip.second) : null;
  }

  @Override
  public Shape getShape(boolean rot270CW)
  {
    if (rot270CW && this.clip != null && Geometries.differsFrom(this.clip.first, Vector2.ZERO)) {
      // apply the offset given by the first bounds point
      return Shapes.pathOf(this.shape, Geometries.translation(this.clip.first));
    }
    return this.shape;
  }

  @Override
  public int getOutlineSize(boolean vertical)
  {
    // Independent of orientation.
    return this.height;
  }

  @Override
  public Vector2 getAdvance(boolean vertical)
  {
    return vertical ? this.vAdvance : this.hAdvance;
  }
}
