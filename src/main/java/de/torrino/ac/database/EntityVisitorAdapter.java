/*
 * Every visit method here has an empty body, so a subclass overrides only the entity types it
 * needs and other types are skipped. Each overload takes just the entity, with no context argument
 * or return value, so a subclass must keep any result in its own fields. Java picks an overload by
 * the argument's static type, so an overridden broad overload does not receive calls made with a
 * more specific type.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.BlockRef;

/**
 * {@link EntityVisitor} implementation with empty methods for all visited elements
 */
public abstract class EntityVisitorAdapter implements EntityVisitor {

    @Override
    public void visit(LineAngularDimension entity) {
    }

    @Override
    public void visit(ThreePointAngularDimension entity) {
    }

    /**
     * The broadest parameter type here; calls resolved to a more specific overload do not reach an
     * override of this one.
     */
    @Override
    public void visit(AbstractDbObject entity) {
    }

    @Override
    public void visit(DiametricDimension entity) {
    }

    @Override
    public void visit(RadialDimension entity) {
    }

    @Override
    public void visit(RotatedDimension entity) {
    }

    /**
     * The wildcard accepts an AlignedDimension of any type argument.
     */
    @Override
    public void visit(AlignedDimension<?> entity) {
    }

    /**
     * Face records of a polyface mesh get their own overload, separate from the mesh and its
     * vertices.
     */
    @Override
    public void visit(PolyFaceMesh.FaceRecord entity) {
    }

    @Override
    public void visit(Circle entity) {
    }

    @Override
    public void visit(Spline2 entity) {
    }

    @Override
    public void visit(Face3D face) {
    }

    @Override
    public void visit(BlockInsert entity) {
    }

    @Override
    public void visit(Line entity) {
    }

    @Override
    public void visit(LwPolyline entity) {
    }

    @Override
    public void visit(LoftedSurface entity) {
    }

    @Override
    public void visit(SolidEntity entity) {
    }

    @Override
    public void visit(PointEntity entity) {
    }

    @Override
    public void visit(TableEntity table) {
    }

    @Override
    public void visit(IdBlockReference entity) {
    }

    @Override
    public void visit(BlockBegin blockDefinition) {
    }

    @Override
    public void visit(Arc arc) {
    }

    @Override
    public void visit(Attribute attribute) {
    }

    @Override
    public void visit(Wipeout wipeout) {
    }

    @Override
    public void visit(AttributeDefinition attdef) {
    }

    public void visit(SunObject sun) {
    }

    @Override
    public void visit(XLine xline) {
    }

    @Override
    public void visit(Hatch hatch) {
    }

    @Override
    public void visit(Helix helix) {
    }

    @Override
    public void visit(RasterImage rasterImage) {
    }

    /**
     * Takes the raw BlockRef type, unlike the wildcard used in EntityCollector; an override must
     * keep this raw parameter type.
     */
    public void visit(BlockRef entity) {
    }

    @Override
    public void visit(OrdinateDimension ordinateDimension) {

    }

    @Override
    public void visit(Underlay underlay) { }

    @Override
    public void visit(OleFrame entity) { }

    @Override
    public void visit(Ole2Frame ole2Frame) { }

    public void visit(Geometry geometry) {
    }

    @Override
    public void visit(Leader2 leader) {
    }

    @Override
    public void visit(Leader mleader) {
    }

    public void visit(Table table) {
    }

    @Override
    public void visit(MTextEntity mTextEntity) {
    }

    @Override
    public void visit(Body body) {
    }

    @Override
    public void visit(SectionObject spatial) {
    }

    @Override
    public void visit(Ellipse ellipse) {
    }

    @Override
    public void visit(ShapeEntity shape) {
    }

    @Override
    public void visit(Polyline3D polyline3d) {
    }

    /**
     * Vertex types have overloads of their own, separate from their polylines; a subclass that
     * needs vertices must override these as well.
     */
    @Override
    public void visit(Polyline3D.Vertex3D vertex) {
    }

    /**
     * Sequence end markers are likewise visited on their own.
     */
    @Override
    public void visit(SeqEnd end) {
    }

    @Override
    public void visit(Polyline2d polyline2d) {
    }

    @Override
    public void visit(Polyline2d.Vertex2d vertex) {
    }

    @Override
    public void visit(PolyFaceMesh mesh) {
    }

    @Override
    public void visit(PolyFaceMesh.PolyFaceVertex vertex) {
    }

    @Override
    public void visit(PolygonMesh mesh) {
    }

    @Override
    public void visit(PolygonMesh.PolygonMeshVertex vertex) {
    }

    @Override
    public void visit(AcProxyEntity entity) {

    }

    @Override
    public void visit(Solid3D entity) {

    }

    @Override
    public void visit(Ray entity) {

    }

    @Override
    public void visit(Region entity) {

    }

    @Override
    public void visit(RevolvedSurface entity) {

    }

    @Override
    public void visit(ExtrudedSurface entity) {

    }

    @Override
    public void visit(SweptSurfaceEntity entity) {

    }

    @Override
    public void visit(PlaneSurface surface) {

    }

    @Override
    public void visit(TraceEntity trace) {

    }

    @Override
    public void visit(MLine mline) {

    }

    @Override
    public void visit(Tolerance entity) {

    }

    @Override
    public void visit(Viewport viewport) {

    }

    @Override
    public void visit(TextEntity entity) {

    }

    @Override
    public void visit(SurfaceEntity surface) {

    }

    @Override
    public void visit(ImageEntity<?> xref) {

    }

    @Override
    public void visit(EndBlock style) {

    }

    @Override
    public void visit(Light light) {

    }

    @Override
    public void visit(SubDMesh mesh) {

    }

    /**
     * Entities of unrecognized type arrive here; with the empty body they are ignored.
     */
    @Override
    public void visit(UnknownTypeEntity unknown) {

    }
}
