/*
 * Declares one callback per entity kind, each taking the entity and a context value of type C,
 * plus one callback for the drawing itself. Java chooses among these overloads by the argument's
 * static type at compile time, so a caller that holds an entity only under a broad type reaches
 * the broad overload, whatever the runtime class.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.BlockRef;
import de.torrino.cad.Drawing;

/**
 * Visits a drawing and each kind of entity in it, carrying a context from a block reference to
 * the entities of its block.
 *
 * @param <C> the type of the context
 */
public interface ContextVisitor<C> {
  /**
   * The drawing overload has no C parameter, so a context value is passed only to the per-entity
   * calls.
   */
  void visit(Drawing drawing);
  void visit(Ole2Frame entity, C context);
  void visit(AttributeDefinition entity, C context);
  void visit(MLine entity, C context);
  void visit(MTextEntity entity, C context);
  void visit(Hatch entity, C context);
  void visit(Helix entity, C context);
  void visit(RasterImage entity, C context);
  void visit(Light entity, C context);
  void visit(OrdinateDimension entity, C context);
  void visit(EndBlock entity, C context);
  void visit(SurfaceEntity entity, C context);
  void visit(Table entity, C context);
  void visit(TableEntity entity, C context);
  void visit(Region entity, C context);
  void visit(Face3D entity, C context);
  void visit(Arc entity, C context);
  void visit(XLine entity, C context);
  void visit(ShapeEntity entity, C context);
  void visit(RevolvedSurface entity, C context);
  void visit(Tolerance entity, C context);
  void visit(Viewport entity, C context);
  void visit(Circle entity, C context);
  void visit(Line entity, C context);
  void visit(BlockBegin entity, C context);
  void visit(Attribute entity, C context);
  /**
   * The wildcard accepts any parameterization of DimensionBase, so one overload serves all of
   * them.
   */
  void visit(DimensionBase<?> entity, C context);
  void visit(BlockRef entity, C context);
  void visit(IdBlockReference entity, C context);
  void visit(Body entity, C context);
  void visit(SectionObject entity, C context);
  void visit(Geometry entity, C context);
  void visit(Leader entity, C context);
  void visit(Ray entity, C context);
  void visit(SubDMesh entity, C context);
  void visit(OleFrame entity, C context);
  void visit(AcProxyEntity entity, C context);
  void visit(Polyline2d entity, C context);
  void visit(PolyFaceMesh entity, C context);
  void visit(PolygonMesh entity, C context);
  void visit(Polyline3D entity, C context);
  void visit(PlaneSurface entity, C context);
  void visit(TraceEntity entity, C context);
  void visit(TextEntity entity, C context);
  void visit(ImageEntity<?> entity, C context);
  void visit(Solid entity, C context);
  void visit(PointEntity entity, C context);
  /**
   * Most general overload: a call whose argument is statically typed only as Entity<?> lands here
   * rather than on one of the specific overloads above.
   */
  void visit(Entity<?> entity, C context);
}
