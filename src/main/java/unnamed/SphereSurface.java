package unnamed;

import de.torrino.acis.AcisDocument;

public class SphereSurface extends SurfaceEntity<SphereSurface2> {
  /**
   * Tag written for this entity in every file version.
   */
  public static final String NAME = hyphenate("sphere", "surface");

  public SphereSurface(AcisDocument document) {
    super(document, new SphereSurface2());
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
