package unnamed;

import de.torrino.acis.AcisDocument;

public class TorusSurface extends SurfaceEntity<TorusSurface2> {
  public static final String NAME = hyphenate("torus", "surface");

  public TorusSurface(AcisDocument document) {
    super(document, new TorusSurface2());
  }

  @Override
  public String tagFor(int version) {
    return NAME;
  }

  @Override
  public void accept(EntityVisitor2 visitor) {
    visitor.visit(this);
  }

}
