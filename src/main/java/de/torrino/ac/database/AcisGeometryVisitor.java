/*
 * Funnels the visits for each listed ACIS-based entity type into the one visit(AcisGeometry)
 * method, so an implementer can handle all of them in a single place. Overriding one of the
 * defaults takes that type out of the funnel.
 */
package de.torrino.ac.database;

public interface AcisGeometryVisitor extends EntityVisitor {

  void visit(AcisGeometry<?> entity);

  @Override
  default void visit(Solid3D entity) {
    // The raw cast picks the AcisGeometry overload. Without it the call would resolve to this same
    // overload and recurse forever.
    visit((AcisGeometry)entity);
  }

  @Override
  default void visit(Body entity) {
    visit((AcisGeometry)entity);
  }

  @Override
  default void visit(ExtrudedSurface entity) {
    visit((AcisGeometry)entity);
  }

  @Override
  default void visit(LoftedSurface entity) {
    visit((AcisGeometry)entity);
  }

  @Override
  default void visit(PlaneSurface entity) {
    visit((AcisGeometry)entity);
  }

  @Override
  default void visit(Region entity) {
    visit((AcisGeometry)entity);
  }

  @Override
  default void visit(RevolvedSurface entity) {
    visit((AcisGeometry)entity);
  }

  @Override
  default void visit(SurfaceEntity entity) {
    visit((AcisGeometry)entity);
  }

  @Override
  default void visit(SweptSurfaceEntity entity) {
    visit((AcisGeometry)entity);
  }

}
