package unnamed;

import java.awt.Shape;

/**
 * A curve given by a knot vector and a control polygon that can be trimmed, transformed and
 * flattened to a plain NURBS curve. The curve methods are computed from these.
 */
public interface CurveTrimming<P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord,
        DE extends Coord> extends Curve3D<P, MP, D, PE, DE> {
    /** Returns the basis that computes with the control points. */
    BasisFactory<P, MP, D, PE, DE> getEvaluator();

    /** Returns the knot vector. */
    KnotVector getKnots();

    /** Returns the control polygon. */
    ControlPolygon<P, MP, D, PE, DE> getControlPolygon();

    /** Returns the point and its derivatives up to the order at the parameter. */
    ControlPolygon.BasisResult<P, D> evaluateDerivatives(double u, int order);

    /** Returns the control points of the curve's derivative of the given order. */
    ListLike<P> getPoints(int derivative);

    /** Returns this curve with a 2D transform applied to its points. */
    CurveTrimming<P, MP, D, PE, DE> transform2D(Affine2D transform);

    /** Returns this curve with a 3D transform applied to its points. */
    CurveTrimming<P, MP, D, PE, DE> transform3D(Transform transform);

    /** Returns the curve as produced for the 2D view. */
    CurveTrimming transform2DAsCurve();

    /** Returns the curve lifted to homogeneous 3D points. */
    CurveTrimming liftAsCurve();

    /** Returns the curve as a plain NURBS curve. */
    NurbsCurve<P, MP, D, PE, DE> flatten();

    /** Returns the knot vector. */
    default KnotVector getKnotVector() {
        return getKnots();
    }

    @Override
    default BasisFactory<P, MP, D, PE, DE> getBasis() {
        return getEvaluator();
    }

    @Override
    default int getDegree() {
        return getKnots().getDegree();
    }

    @Override
    default DoubleIndexed knotSpan() {
        return getKnots().getBreakpoints();
    }

    @Override
    default Derivative<D> tangentAt(double t) {
        // Asks for derivatives up to order 1; record 0 holds the first derivative.
        return evaluateDerivatives(t, 1).getDerivativeRecord(0);
    }

    @Override
    default Derivative<D> secondDerivativeAt(double t) {
        // Asks for derivatives up to order 2; record 1 holds the second derivative, one below its
        // order as in tangentAt.
        return evaluateDerivatives(t, 2).getDerivativeRecord(1);
    }

    @Override
    default Curve3D<P, MP, D, PE, DE> transform(Transform transform) {
        return transform3D(transform);
    }

    @Override
    default String getXmlKey() {
        // The key names where the reader of this curve is found, so the text must stay the same
        // for XML already written.
        return getEvaluator().is2D() ? "de.torrino.geom.nurbs.BasicNurbsCurve#fromXmlElement2D"
                : "de.torrino.geom.nurbs.BasicNurbsCurve#fromXmlElement3D";
    }

    @Override
    default NurbsCurve<?, ?, ?, PE, DE> toNurbs(Tolerance tolerance) {
        return flatten();
    }

    /** Returns the polyline through the points sampled within the tolerance. */
    @Override
    default Shape toShape(Tolerance tolerance) {
        final BasisFactory<P, MP, D, PE, DE> basis = getEvaluator();
        final PathBuilder path = Shapes.newPath(WindingRule.NonZero);
        boolean first = true;
        // The first sampled point starts the path and the rest add lines; an empty sample leaves
        // an empty path.
        for (P point : sample(new SampleSettings(tolerance))) {
            if (first) {
                path.moveTo(basis.toCartesianPoint(point));
                first = false;
            } else {
                path.lineTo(basis.toCartesianPoint(point));
            }
        }
        return path;
    }
}
