/*
 * Describes one font glyph: its outline as shape or point arrays, its bounds, its raster flag and
 * its advance per orientation.
 */
package de.torrino.ac.fonts;

import java.awt.Shape;

import unnamed.Pair;
import unnamed.Vector2;

public interface Glyph
{
  float[][][] getOutlinePoints(boolean rot270CW);

  int getOutlineSize(boolean vertical);

  Shape getShape(boolean vertical);

  boolean isRaster();

  Pair<Vector2> getBounds();

  Vector2 getAdvance(boolean rot270CW);
}
