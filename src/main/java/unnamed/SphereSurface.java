/*
 * Surface entity holding Sphere data; it reports NAME as its tag for every version and dispatches
 * to the visitor's matching visit overload.
 */
package unnamed;

import de.torrino.acis.AcisDocument;

public class SphereSurface extends SurfaceEntity<Sphere> {
  public static final String NAME = hyphenate("sphere", "surface");

  public SphereSurface(AcisDocument document) {
    super(document, new Sphere());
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
