/*
 * No-op base for entity visitors: each entity visit overload has an empty body, and the inherited
 * attribute visits from DefaultVisitor are empty too, so a subclass overrides only the entity
 * types it needs. Each entity's accept calls visitor.visit(this), which picks the overload for
 * that concrete class.
 */
package unnamed;

public class DefaultTypedVisitor extends DefaultVisitor implements AcisEntityVisitor {
    @Override
    public void visit(AsmHeaderAttrib entity) {

    }

    @Override
    public void visit(Body entity) {

    }

    @Override
    public void visit(Coedge entity) {

    }

    @Override
    public void visit(ConeSurface entity) {

    }

    @Override
    public void visit(Edge entity) {

    }

    @Override
    public void visit(EllipseCurve entity) {

    }

    @Override
    public void visit(Face entity) {

    }

    @Override
    public void visit(IntCurve entity) {

    }

    @Override
    public void visit(Loop entity) {

    }

    @Override
    public void visit(Lump entity) {

    }

    @Override
    public void visit(PCurveElement entity) {

    }

    @Override
    public void visit(PlaneSurface entity) {

    }

    @Override
    public void visit(PointEntity entity) {

    }

    @Override
    public void visit(Refinement entity) {

    }

    @Override
    public void visit(DataEntity entity) {

    }

    @Override
    public void visit(Shell entity) {

    }

    @Override
    public void visit(SphereSurface entity) {

    }

    @Override
    public void visit(SplineSurface entity) {

    }

    @Override
    public void visit(StraightCurve entity) {

    }

    @Override
    public void visit(Subshell entity) {

    }

    @Override
    public void visit(TolerantCoedge entity) {

    }

    @Override
    public void visit(TolerantEdge entity) {

    }

    @Override
    public void visit(TolerantVertex entity) {

    }

    @Override
    public void visit(TorusSurface entity) {

    }

    @Override
    public void visit(TransformEntity entity) {

    }

    @Override
    public void visit(Vertex entity) {

    }

    @Override
    public void visit(VertexTemplate entity) {

    }

    @Override
    public void visit(Wire entity) {

    }
}
