package de.torrino.ac.database;

import java.awt.Shape;

import unnamed.Transform;

/**
 * The geometry of a hatch as it is drawn: the outline of its boundaries and the pattern lines
 * inside, for the hatch itself or one of its annotation scales.
 */
public interface HatchGeometry {
  /**
   * Returns the area enclosed by the boundaries.
   */
  Shape getBoundaryShape();

  /**
   * Returns the pattern lines clipped to the boundaries.
   *
   * @param parentSize the size of the view, which limits how fine the pattern is drawn
   */
  Shape createPatternShape(int parentSize);

  /**
   * Returns the transform from the hatch plane into the drawing.
   */
  Transform getReferenceFrame();
}
