/*
 * Surface entity holding WrappedSplineSurface data; it reports NAME as its tag for every version
 * and dispatches to the visitor's matching visit overload.
 */
package unnamed;

import de.torrino.acis.AcisDocument;

public class SplineSurface extends SurfaceEntity<WrappedSplineSurface> {
  public static final String NAME = hyphenate("spline", "surface");

  public SplineSurface(AcisDocument document) {
    super(document, new WrappedSplineSurface());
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
