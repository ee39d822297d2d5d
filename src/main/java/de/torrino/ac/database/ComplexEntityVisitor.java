package de.torrino.ac.database;

/**
 * Visits the entities that are made of other entities or records: block references, tables,
 * polylines and meshes.
 */
public interface ComplexEntityVisitor extends EntityVisitor {
    /**
     * All nine must be implemented; overriding one of the visit defaults below bypasses its method
     * here.
     */
    void visitAttribute(Attribute entity);
    void visitTable(TableEntity entity);
    void visitIdBlockReference(IdBlockReference entity);
    void visitBlockBegin(BlockBegin entity);
    void visitInsert(BlockInsert entity);
    void visitPolyfaceMesh(PolyFaceMesh entity);
    void visitPolyline2d(Polyline2d entity);
    void visitPolyline3d(Polyline3D entity);
    void visitPolygonMesh(PolygonMesh entity);

    // Each overload of EntityVisitor leads to the method above for its class.
    @Override
    default void visit(Attribute entity) {
        visitAttribute(entity);
    }

    @Override
    default void visit(TableEntity entity) {
        // TableEntity arrives at visitTable.
        visitTable(entity);
    }

    @Override
    default void visit(IdBlockReference entity) {
        visitIdBlockReference(entity);
    }

    @Override
    default void visit(BlockBegin entity) {
        visitBlockBegin(entity);
    }

    @Override
    default void visit(BlockInsert entity) {
        // Inserts go to visitInsert, not to a method named after BlockInsert.
        visitInsert(entity);
    }

    @Override
    default void visit(PolyFaceMesh entity) {
        visitPolyfaceMesh(entity);
    }

    @Override
    default void visit(Polyline2d entity) {
        visitPolyline2d(entity);
    }

    @Override
    default void visit(Polyline3D entity) {
        visitPolyline3d(entity);
    }

    @Override
    default void visit(PolygonMesh entity) {
        visitPolygonMesh(entity);
    }
}
