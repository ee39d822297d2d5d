/*
 * Describes a line type by name, display name and optional dash lengths, where a null or empty
 * dash array means a solid line. Solid patterns named ByLayer or ByBlock, in any letter case, act
 * as placeholders that resolve replaces with the line type of the block or the layer.
 */
package de.torrino.ac.database;

/**
 * Describes a line pattern.
 */
public class LinePattern implements LineTypeRef {
  private final String name;
  private final String descriptiveName;
  private final double[] dashLengths;
  private final double totalLength;
  private final boolean solid;

  public LinePattern(String name, double[] dashLengths) {
    this(name, name, dashLengths);
  }

  public LinePattern(String name, String descriptiveName, double[] dashLengths) {
    this.name = name;
    this.descriptiveName = descriptiveName;
    // A null or empty array gives a solid line with no pattern and a total length of 0.
    solid = dashLengths == null || dashLengths.length == 0;
    if (solid) {
      this.dashLengths = null;
      totalLength = 0;
    } else {
      this.dashLengths = dashLengths;
      double total = 0;
      for (double length : dashLengths) {
        // Sums the absolute lengths, so dashes {0.5, -0.25, 0} give a total of 0.75.
        total += Math.abs(length);
      }
      totalLength = total;
    }
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public boolean hasPattern() {
    return !solid;
  }

  @Override
  public boolean isLayerDependent() {
    return solid && "ByLayer".equalsIgnoreCase(name);
  }

  public boolean isByBlock() {
    return solid && "ByBlock".equalsIgnoreCase(name);
  }

  @Override
  public double getPatternLength() {
    return totalLength;
  }

  @Override
  public double[] getPattern() {
    // Returns a copy, so callers cannot change the stored dashes.
    if (solid) return null;
    assert dashLengths != null;
    double[] copy = new double[dashLengths.length];
    System.arraycopy(dashLengths, 0, copy, 0, copy.length);
    return copy;
  }

  @Override
  public ShapeRef[] getShapes() {
    if (solid) return null;
    assert dashLengths != null;
    ShapeRef[] shapes = new ShapeRef[dashLengths.length];
    for (int i = 0; i < shapes.length; i++) {
      shapes[i] = new ShapeSource(dashLengths[i]);
    }
    return shapes;
  }

  @Override
  public LineTypeRef resolve(DbRecord layer, LineTypeRef blockLineType) {
    LineTypeRef ltRef;
    if (isByBlock()) {
      ltRef = blockLineType;
    } else {
      ltRef = this;
    }
    if (ltRef.isLayerDependent()) {
      ltRef = layer.getLineTypeOrDefault();
    }
    return ltRef;
  }
}
