/*
 * Routes each visit overload inherited from EntityVisitor to an abstract visitX method, so an
 * implementer writes one method per kind of drawn shape rather than one per entity class. Seven
 * dimension classes end in visitDimension, six solid and surface classes in visitSolid3d, the two
 * OLE frame classes in visitOleFrame and Spline2 in visitSpline; all other overloads map one to
 * one. A call to any visit overload runs only its default forwarder, which calls exactly one
 * visitX method with the same entity.
 */
package de.torrino.ac.database;

/**
 * Visits the entities that are drawn on their own, one method per entity class.
 */
public interface DrawingEntityVisitor extends EntityVisitor {
    /**
     * Six overloads forward here, so each of their entity classes must be an AcisGeometry subtype
     * for this to compile; ExtrudedSurface is not among them and has its own method.
     */
    void visitSolid3d(AcisGeometry<?> entity);
    /**
     * The overload that was called is not passed on, so code that treats a rotated dimension
     * differently from a radial one must test the runtime type here.
     */
    void visitDimension(DimensionBase<?> entity);
    /**
     * Both OleFrame and Ole2Frame arrive here.
     */
    void visitOleFrame(OleObject<?> entity);
    /**
     * Of the overloads in this interface, only the one for Spline2 calls this method.
     */
    void visitSpline(Spline<?> entity);
    void visitArc(Arc entity);
    void visitFace3d(Face3D entity);
    void visitBody(Body entity);
    void visitCircle(Circle entity);
    void visitEllipse(Ellipse entity);
    /**
     * ExtrudedSurface is routed here rather than to visitSolid3d, so code that handles all ACIS
     * geometry must implement both methods.
     */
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
    void visitPoint(PointEntity entity);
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

    // The overloads of EntityVisitor lead to the methods above: dimensions, ACIS bodies and
    // surfaces, OLE frames and splines share one method each.
    @Override
    default void visit(LineAngularDimension entity) {
        // A default forwarder can still be overridden, for example visit(RadialDimension), when
        // one dimension kind needs its own handling; the other six kinds still reach
        // visitDimension.
        visitDimension(entity);
    }

    @Override
    default void visit(ThreePointAngularDimension entity) {
        visitDimension(entity);
    }

    @Override
    default void visit(DiametricDimension entity) {
        visitDimension(entity);
    }

    @Override
    default void visit(RotatedDimension entity) {
        visitDimension(entity);
    }

    @Override
    default void visit(AlignedDimension<?> entity) {
        // The wildcard lets an AlignedDimension of any type argument reach visitDimension.
        visitDimension(entity);
    }

    @Override
    default void visit(OrdinateDimension entity) {
        visitDimension(entity);
    }

    @Override
    default void visit(RadialDimension entity) {
        visitDimension(entity);
    }

    @Override
    default void visit(Solid3D entity) {
        // Solid3D and the five surface classes below share visitSolid3d.
        visitSolid3d(entity);
    }

    @Override
    default void visit(LoftedSurface entity) {
        visitSolid3d(entity);
    }

    @Override
    default void visit(PlaneSurface entity) {
        visitSolid3d(entity);
    }

    @Override
    default void visit(RevolvedSurface entity) {
        visitSolid3d(entity);
    }

    @Override
    default void visit(SurfaceEntity entity) {
        visitSolid3d(entity);
    }

    @Override
    default void visit(SweptSurfaceEntity entity) {
        visitSolid3d(entity);
    }

    @Override
    default void visit(OleFrame entity) {
        visitOleFrame(entity);
    }

    @Override
    default void visit(Ole2Frame entity) {
        visitOleFrame(entity);
    }

    @Override
    default void visit(Spline2 entity) {
        visitSpline(entity);
    }

    @Override
    default void visit(Arc entity) {
        visitArc(entity);
    }

    @Override
    default void visit(Face3D entity) {
        visitFace3d(entity);
    }

    @Override
    default void visit(Body entity) {
        visitBody(entity);
    }

    @Override
    default void visit(Circle entity) {
        visitCircle(entity);
    }

    @Override
    default void visit(Ellipse entity) {
        visitEllipse(entity);
    }

    @Override
    default void visit(ExtrudedSurface entity) {
        // ExtrudedSurface takes its own route rather than the shared ACIS one above.
        visitExtrudedSurface(entity);
    }

    @Override
    default void visit(Hatch entity) {
        visitHatch(entity);
    }

    @Override
    default void visit(RasterImage entity) {
        visitRasterImage(entity);
    }

    @Override
    default void visit(Helix entity) {
        visitHelix(entity);
    }

    @Override
    default void visit(Line entity) {
        visitLine(entity);
    }

    @Override
    default void visit(Light entity) {
        visitLight(entity);
    }

    @Override
    default void visit(LwPolyline entity) {
        visitLwPolyline(entity);
    }

    @Override
    default void visit(MLine entity) {
        visitMLine(entity);
    }

    @Override
    default void visit(SubDMesh entity) {
        visitMesh(entity);
    }

    @Override
    default void visit(MTextEntity entity) {
        visitMText(entity);
    }

    @Override
    default void visit(Leader entity) {
        visitLeader(entity);
    }

    @Override
    default void visit(PointEntity entity) {
        visitPoint(entity);
    }

    @Override
    default void visit(Ray entity) {
        visitRay(entity);
    }

    @Override
    default void visit(Region entity) {
        visitRegion(entity);
    }

    @Override
    default void visit(ShapeEntity entity) {
        visitShape(entity);
    }

    @Override
    default void visit(SolidEntity entity) {
        visitSolid(entity);
    }

    @Override
    default void visit(TextEntity entity) {
        visitText(entity);
    }

    @Override
    default void visit(Tolerance entity) {
        // Tolerance here is the type in this package, the same type that visitTolerance takes.
        visitTolerance(entity);
    }

    @Override
    default void visit(TraceEntity entity) {
        visitTrace(entity);
    }

    @Override
    default void visit(Viewport entity) {
        visitViewport(entity);
    }

    @Override
    default void visit(Wipeout entity) {
        visitWipeout(entity);
    }

    @Override
    default void visit(XLine entity) {
        visitXLine(entity);
    }

    @Override
    default void visit(Underlay entity) {
        // If EntityVisitor gains an overload without a body, every implementer of this interface
        // must override it unless a forwarder like these is added here.
        visitUnderlay(entity);
    }
}
