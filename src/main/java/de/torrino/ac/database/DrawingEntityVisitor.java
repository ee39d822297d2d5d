package de.torrino.ac.database;

/**
 * Visits the entities that are drawn on their own, one method per entity class.
 */
public interface DrawingEntityVisitor {
    void visitSolid3d(AcisGeometry<?> entity);
    void visitDimension(DimensionBase<?> entity);
    void visitOleFrame(OleObject<?> entity);
    void visitSpline(Spline<?> entity);
    void visitArc(Arc entity);
    void visitFace3d(Face3D entity);
    void visitBody(Body entity);
    void visitCircle(Circle2 entity);
    void visitEllipse(Ellipse entity);
    void visitExtrudedSurface(ExtrudedSurface entity);
    void visitHatch(Hatch entity);
    void visitRasterImage(RasterImage entity);
    void visitHelix(Helix entity);
    void visitLine(Line entity);
    void visitLight(Light entity);
    void visitLwPolyline(LwPolyline entity);
    void visitMLine(MLine entity);
    void visitMesh(SubDMesh entity);
    void visitMText(MTextEntity entity);
    void visitLeader(Leader entity);
    void visitPoint(Point2 entity);
    void visitRay(Ray entity);
    void visitRegion(Region entity);
    void visitShape(ShapeEntity entity);
    void visitSolid(SolidEntity entity);
    void visitText(TextEntity entity);
    void visitTolerance(Tolerance entity);
    void visitTrace(TraceEntity entity);
    void visitViewport(Viewport entity);
    void visitWipeout(Wipeout entity);
    void visitXLine(XLine entity);
    void visitUnderlay(Underlay entity);
}
