/*
 * Double-dispatch target for the entity record types. Each entity's accept calls
 * visitor.visit(this), so Java picks the overload for the concrete class; Face, Loop, Lump and
 * IntCurve do this. Because it extends AcisAttribVisitor, the same object can also be passed to
 * Entity.applyAttribute to visit attribute chains.
 */
package unnamed;

/**
 * Visitor with one overload per entity type; each entity's accept calls the overload for its own
 * class.
 */
public interface AcisEntityVisitor extends AcisAttribVisitor
{
	void visit(AsmHeaderAttrib entity);

	void visit(Body entity);

	void visit(Coedge entity);

	void visit(ConeSurface entity);

	void visit(Edge entity);

	void visit(EllipseCurve entity);

	void visit(Face entity);

	void visit(IntCurve entity);

	void visit(Loop entity);

	void visit(Lump entity);

	void visit(PCurveElement entity);

	void visit(PlaneSurface entity);

	void visit(PointEntity entity);

	void visit(Refinement entity);

	void visit(DataEntity entity);

	void visit(Shell entity);

	void visit(SphereSurface entity);

	void visit(SplineSurface entity);

	void visit(StraightCurve entity);

	void visit(Subshell entity);

	void visit(TolerantCoedge entity);

	void visit(TolerantEdge entity);

	void visit(TolerantVertex entity);

	void visit(TorusSurface entity);

	void visit(TransformEntity entity);

	void visit(Vertex entity);

	void visit(VertexTemplate entity);

	void visit(Wire entity);
}
