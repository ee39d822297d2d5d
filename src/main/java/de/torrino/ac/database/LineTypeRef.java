package de.torrino.ac.database;

import unnamed.TransformedShape;

/**
 * A line type as the drawing code sees it: a named dash pattern, or one of the placeholders that
 * stand for the line type of the layer or of the block.
 */
public interface LineTypeRef {
  /** Placeholder for the line type of the entity's layer. */
  LineTypeRef BY_LAYER = new LinePattern("ByLayer", null);
  /** Placeholder for the line type of the inserting block. */
  LineTypeRef BY_BLOCK = new LinePattern("ByBlock", null);
  /** The solid line. */
  LineTypeRef CONTINUOUS_REF = new LinePattern("Continuous", null);

  /**
   * Returns the name of the line type.
   */
  String getName();

  /**
   * Tells whether the line has dashes; {@code false} for solid lines.
   */
  boolean hasPattern();

  /**
   * Tells whether this stands for the line type of the layer.
   */
  boolean isLayerDependent();

  /**
   * Returns the length of one repetition of the pattern.
   */
  double getPatternLength();

  /**
   * Returns the dash lengths (negative for gaps), or {@code null} for solid lines.
   */
  double[] getPattern();

  /**
   * Returns the elements of the pattern, or {@code null} for solid lines.
   */
  ShapeRef[] getShapes();

  /**
   * Replaces the placeholders by the line type of the layer or of the block.
   *
   * @param layer   the layer of the entity
   * @param byBlock the line type of the inserting block
   * @return the line type to draw with
   */
  LineTypeRef resolve(DbRecord layer, LineTypeRef byBlock);

  /**
   * One element of a line pattern: a dash or gap, possibly with a shape or text on it.
   */
  interface ShapeRef {
    /**
     * Returns the length of the element; negative for gaps.
     */
    double getLength();

    /**
     * Returns the shape drawn at the element, or {@code null}.
     */
    TransformedShape<?> getShape();
  }
}
