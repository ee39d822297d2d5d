/*
 * Curve entity over StraightLine data whose parameter lookup, point evaluation and range all
 * delegate to that geometry. Its tag is NAME for every version, and the visitor gets its own visit
 * overload.
 */
package unnamed;

import de.torrino.acis.AcisDocument;

public class StraightCurve extends CurveEntity<StraightLine> {
  public static final String NAME = hyphenate("straight", "curve");

  public StraightCurve(AcisDocument document) {
    super(document, new StraightLine());
  }

  @Override
  public double getParameter(Point3 point) {
    return getGeometry().parameterOf(point);
  }

  @Override
  public Point3 evaluatePoint(double parameter) {
    return getGeometry().pointAt(parameter);
  }

  @Override
  public Bounds3D getRange() {
    return getGeometry().getLine();
  }

  @Override
  public String tagFor(int version) {
    return NAME;
  }

  @Override
  public void accept(AcisEntityVisitor visitor) {
    visitor.visit(this);
  }

}
