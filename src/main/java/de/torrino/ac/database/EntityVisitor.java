/*
 * Declares one visit overload per entity class, including the nested records of polyface meshes,
 * polylines and polygon meshes, with UnknownTypeEntity as a catch-all for unrecognized types. An
 * implementation must handle every listed class. Java picks the overload at compile time from the
 * argument's static type, so the caller has to pass a reference typed as the concrete entity class
 * to reach its specific method.
 */
package de.torrino.ac.database;

public interface EntityVisitor
{
  void visit(LineAngularDimension entity);
  void visit(Face3D entity);
  void visit(ThreePointAngularDimension entity);
  void visit(Solid3D entity);
  /**
   * An argument statically typed as AbstractDbObject lands here, even when its runtime class has
   * its own overload.
   */
  void visit(AbstractDbObject entity);
  void visit(Arc entity);
  void visit(AttributeDefinition entity);
  void visit(Attribute entity);
  void visit(TableEntity entity);
  void visit(IdBlockReference entity);
  void visit(BlockBegin entity);
  void visit(Body entity);
  void visit(Circle entity);
  void visit(DiametricDimension entity);
  void visit(Ellipse entity);
  void visit(EndBlock entity);
  void visit(ExtrudedSurface entity);
  void visit(Hatch entity);
  void visit(Helix entity);
  void visit(RasterImage entity);
  void visit(BlockInsert entity);
  void visit(Leader2 entity);
  void visit(Light entity);
  void visit(Line entity);
  void visit(LwPolyline entity);
  void visit(LoftedSurface entity);
  void visit(Tolerance entity);
  /**
   * The wildcard lets this single method take an ImageEntity of any type argument;
   * AlignedDimension is handled the same way.
   */
  void visit(ImageEntity<?> entity);
  void visit(SubDMesh entity);
  void visit(Leader entity);
  void visit(RotatedDimension entity);
  void visit(AlignedDimension<?> entity);
  void visit(MLine entity);
  void visit(MTextEntity entity);
  void visit(OleFrame entity);
  void visit(Ole2Frame entity);
  void visit(OrdinateDimension entity);
  void visit(PlaneSurface entity);
  void visit(PointEntity entity);
  void visit(PolyFaceMesh entity);
  void visit(PolyFaceMesh.FaceRecord entity);
  void visit(PolyFaceMesh.PolyFaceVertex entity);
  void visit(Polyline2d entity);
  void visit(Polyline2d.Vertex2d entity);
  void visit(Polyline3D entity);
  void visit(Polyline3D.Vertex3D entity);
  void visit(PolygonMesh entity);
  void visit(PolygonMesh.PolygonMeshVertex entity);
  void visit(AcProxyEntity entity);
  void visit(RadialDimension entity);
  void visit(Ray entity);
  void visit(Region entity);
  void visit(RevolvedSurface entity);
  void visit(SectionObject entity);
  void visit(SeqEnd entity);
  void visit(ShapeEntity entity);
  void visit(SolidEntity entity);
  void visit(Spline2 entity);
  void visit(SurfaceEntity entity);
  void visit(SweptSurfaceEntity entity);
  void visit(TextEntity entity);
  void visit(Underlay entity);
  void visit(TraceEntity entity);
  void visit(Viewport entity);
  void visit(Wipeout entity);
  void visit(XLine entity);
  void visit(UnknownTypeEntity entity);
}
