/*
 * Gives every EntityContextVisitor callback an empty body, so a subclass overrides only the entity
 * types it cares about and silently ignores the rest. visitAll walks an entity collection and
 * hands each entity this visitor together with one state object, which is the same reference every
 * callback receives. The overload for a plain Entity is the one default that is not silent: it
 * logs a warning.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.util.debug.Debug;

/**
 * Abstract base class for {@linkplain EntityContextVisitor} with empty implementations.
 */
public abstract class EntityContextVisitorAdapter<T> implements EntityContextVisitor<T> {
    /**
     * Receives the drawing itself; nothing happens unless a subclass overrides it.
     */
    @Override
    public void visitDrawing(Drawing drawing) {

    }

    /**
     * Each typed overload from here on is empty; overriding one changes handling for that entity
     * type only.
     */
    @Override
    public void visit(Face3D face3D, T state) {

    }

    @Override
    public void visit(Arc arc, T state) {

    }

    @Override
    public void visit(BlockBegin blockBegin, T state) {

    }

    @Override
    public void visit(Circle circle, T state) {

    }

    @Override
    public void visit(DimensionBase<?> dimensionBase, T state) {

    }

    @Override
    public void visit(BlockInsert blockInsert, T state) {

    }

    @Override
    public void visit(Wipeout wipeout, T state) {

    }

    @Override
    public void visit(Line line, T state) {

    }

    @Override
    public void visit(PointEntity point, T state) {

    }

    @Override
    public void visit(Polyline2d polyline2d, T state) {

    }

    @Override
    public void visit(Polyline3D polyline3D, T state) {

    }

    @Override
    public void visit(PolygonMesh polygonMesh, T state) {

    }

    @Override
    public void visit(PolyFaceMesh polyFaceMesh, T state) {

    }

    @Override
    public void visit(ShapeEntity shapeEntity, T state) {

    }

    @Override
    public void visit(SolidEntity solidEntity, T state) {

    }

    @Override
    public void visit(TextEntity textEntity, T state) {

    }

    @Override
    public void visit(TraceEntity traceEntity, T state) {

    }

    @Override
    public void visit(AttributeDefinition attribute, T state) {

    }

    @Override
    public void visit(Attribute attribute, T state) {

    }

    /**
     * The unchecked cast is needed because the collection's entities are wildcard-typed. The same
     * state reference goes to every entity, so callbacks can accumulate results in it across the
     * whole collection, visited in the order asCollection returns them.
     */
    @SuppressWarnings("unchecked")
    public void visitAll(EntityCollection<?> col, T state) {
        for (Entity<?> e : col.asCollection()) {
            e.accept((EntityContextVisitor<Object>) this, state);
        }
    }

    @Override
    public void visit(XLine xLine, T state) {

    }

    @Override
    public void visit(Ellipse ellipse, T state) {

    }

    @Override
    public void visit(Spline2 spline, T state) {

    }

    @Override
    public void visit(MTextEntity textEntity, T state) {

    }

    @Override
    public void visit(Hatch hatch, T state) {

    }

    @Override
    public void visit(Helix helix, T state) {

    }

    @Override
    public void visit(RasterImage rasterImage, T state) {

    }

    @Override
    public void visit(Leader2 leader, T state) {

    }

    @Override
    public void visit(Viewport viewport, T state) {

    }

    @Override
    public void visit(Region region, T state) {

    }

    @Override
    public void visit(Tolerance image, T state) {

    }

    @Override
    public void visit(MLine mLine, T state) {

    }

    @Override
    public void visit(TableEntity tableEntity, T state) {

    }

    @Override
    public void visit(IdBlockReference idBlockReference, T state) {

    }

    @Override
    public void visit(OleFrame oleFrame, T state) {

    }

    @Override
    public void visit(Ole2Frame ole2Frame, T state) {

    }

    @Override
    public void visit(SubDMesh subDMesh, T state) {

    }

    @Override
    public void visit(Leader leader, T state) {

    }

    @Override
    public void visit(Ray ray, T state) {

    }

    @Override
    public void visit(Solid3D solid3D, T state) {

    }

    @Override
    public void visit(Body body, T state) {

    }

    @Override
    public void visit(ExtrudedSurface extrudedSurface, T state) {

    }

    @Override
    public void visit(PlaneSurface planeSurface, T state) {

    }

    @Override
    public void visit(RevolvedSurface revolvedSurface, T state) {

    }

    @Override
    public void visit(SurfaceEntity surfaceEntity, T state) {

    }

    @Override
    public void visit(SweptSurfaceEntity sweptSurfaceEntity, T state) {

    }

    /**
     * Unlike the other defaults, this catch-all logs a warning on each call, so a subclass that
     * receives generic entities should override it to stay quiet.
     */
    @Override
    public void visit(Entity<?> ent, T state) {
        Debug.warn("Converting simple ENTITY!");
    }
}
