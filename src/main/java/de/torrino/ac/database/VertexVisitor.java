package de.torrino.ac.database;

/**
 * Visitor for the sub-entities that follow a complex entity: vertices, polyface faces and the
 * closing sequence end.
 */
public interface VertexVisitor extends EntityVisitor {
    /** Visits a vertex of a polyface mesh. */
    void visitPolyfaceMeshVertex(PolyFaceMesh.PolyFaceVertex vertex);

    /** Visits a face record of a polyface mesh. */
    void visitPolyfaceMeshFace(PolyFaceMesh.FaceRecord face);

    /** Visits a vertex of a 2D polyline. */
    void visitPolyline2dVertex(Polyline2d.Vertex2d vertex);

    /** Visits a vertex of a 3D polyline. */
    void visitPolyline3dVertex(Polyline3D.Vertex3D vertex);

    /** Visits a vertex of a polygon mesh. */
    void visitPolygonMeshVertex(PolygonMesh.PolygonMeshVertex vertex);

    /** Visits the entity that ends a vertex sequence. */
    void visitSeqEnd(SeqEnd entity);

    // Each overload of EntityVisitor leads to the method above for its class.
    @Override
    default void visit(PolyFaceMesh.PolyFaceVertex entity) {
        // Implementors override the named methods; overriding these visit overloads instead would
        // stop the named methods from being called.
        visitPolyfaceMeshVertex(entity);
    }

    @Override
    default void visit(PolyFaceMesh.FaceRecord entity) {
        visitPolyfaceMeshFace(entity);
    }

    @Override
    default void visit(Polyline2d.Vertex2d entity) {
        visitPolyline2dVertex(entity);
    }

    @Override
    default void visit(Polyline3D.Vertex3D entity) {
        visitPolyline3dVertex(entity);
    }

    @Override
    default void visit(PolygonMesh.PolygonMeshVertex entity) {
        visitPolygonMeshVertex(entity);
    }

    @Override
    default void visit(SeqEnd entity) {
        // The sequence end takes the same route, so a vertex visitor also sees where the list
        // ends.
        visitSeqEnd(entity);
    }
}
