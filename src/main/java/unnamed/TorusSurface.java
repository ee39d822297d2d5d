/*
 * Surface entity holding Torus data; it reports NAME as its tag for every version and dispatches
 * to the visitor's matching visit overload.
 */
package unnamed;

import de.torrino.acis.AcisDocument;

public class TorusSurface extends SurfaceEntity<Torus> {
  public static final String NAME = hyphenate("torus", "surface");

  public TorusSurface(AcisDocument document) {
    super(document, new Torus());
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
