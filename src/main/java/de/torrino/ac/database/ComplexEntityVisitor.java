package de.torrino.ac.database;

/**
 * Visits the entities that are made of other entities or records: block references, tables,
 * polylines and meshes.
 */
public interface ComplexEntityVisitor {
    void visitAttribute(Attribute entity);
    void visitTable(TableEntity entity);
    void visitIdBlockReference(IdBlockReference entity);
    void visitBlockBegin(BlockBegin entity);
    void visitInsert(BlockInsert entity);
    void visitPolyfaceMesh(PolyFaceMesh entity);
    void visitPolyline2d(Polyline2d entity);
    void visitPolyline3d(Polyline3D entity);
    void visitPolygonMesh(PolygonMesh entity);
}
