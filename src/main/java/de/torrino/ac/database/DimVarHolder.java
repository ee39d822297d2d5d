package de.torrino.ac.database;

import de.torrino.cad.Drawing;

/**
 * The dimension variables of an annotation as they apply to drawing it: the values of its style
 * with its own overrides, and the overall scale.
 */
public class DimVarHolder {
  private final DelegatingDimStyleSource variables;
  private final Drawing drawing;
  private final boolean annotative;

  /**
   * Creates the view.
   *
   * @param variables  the style of the annotation with its overrides
   * @param drawing    the drawing the annotation belongs to
   * @param annotative whether the annotation is scaled by annotation scales instead of DIMSCALE
   */
  public DimVarHolder(final DelegatingDimStyleSource variables, final Drawing drawing, final boolean annotative) {
    this.variables = variables;
    this.drawing = drawing;
    this.annotative = annotative;
  }

  /**
   * Returns the size of arrow heads (DIMASZ), before scaling.
   */
  public double getArrowSize() {
    // A missing DIMASZ gives 0. The value is unscaled: DIMASZ 0.18 times a scale of 10 is 1.8.
    return variables.getDouble("DIMASZ");
  }

  /**
   * Returns the overall scale (DIMSCALE); annotative annotations and the value 0 (fit to the
   * layout) give 1.
   */
  public double getScale() {
    final double scale = variables.getDoubleOrDefault("DIMSCALE", 1.0);
    // A missing DIMSCALE also gives 1; DIMSCALE 4 on an annotation that is not annotative stays 4.
    return annotative || scale == 0.0 ? 1.0 : scale;
  }

  /**
   * Returns the block drawn as arrow head, or {@code null} for the standard arrow.
   */
  public BlockBegin getArrowBlock() {
    // The drawing's version decides whether DIMLDRBLK or DIMBLK is read.
    return variables.getArrowBlock(drawing);
  }
}
