/*
 * Represents one degree-2 spline segment as three control points with a start parameter tStart and
 * step deltaT, and supplies the fixed matrices through its getter overrides. The knot-based
 * constructor runs buildControlPoints, which takes the point and its first two derivatives at
 * tStart and scales them by powers of deltaT. The second constructor accepts finished points, and
 * transform relies on it to produce a new segment from mapped parameters and vertices instead of
 * changing this one.
 */
package unnamed;

import java.util.function.DoubleUnaryOperator;

class QuadraticBSpline<P extends Coord, MP extends HomogeneousPoint> extends AbstractBSpline<P, MP> {

    /**
     * Held in a static field, so all QuadraticBSpline instances share the same matrix objects that
     * the getters return.
     */
    private static final TriangularMatrix valueMatrix = new TriangularMatrix(
            -1.5, -1.0, 1.0,
            -1.5, 0.375, -1.0,
            0.5, 1.0
    );

    private static final TriangularMatrix leftMatrix = new TriangularMatrix(
            -0.5, -1.0, 1.0,
            -0.5, -0.125, -1.0,
            -0.5, 1.0
    );

    private static final TriangularMatrix derivativeMatrix = new TriangularMatrix(
            0.5, -1.0, 1.0,
            0.5, 0.375, -1.0,
            -1.5, 1.0
    );

    private static final TriangularMatrix secondDerivativeMatrix = new TriangularMatrix(
            0.25, -0.5, 1.0,
            0.25, 0.15625, -0.5,
            -0.5, 0.25
    );

    private static final TriangularMatrix thirdDerivativeMatrix = new TriangularMatrix(
            -0.25, -0.5, 1.0,
            -0.25, -0.09375, -0.5,
            -0.25, 0.25
    );

    QuadraticBSpline(KnotVector knots, ControlPolygon<P, MP, ?, ?, ?> pointSequence, double tStart, double deltaT) {
        // buildControlPoints is evaluated as a super argument, so a knot vector of any degree
        // other than 2 fails with IllegalArgumentException during construction.
        super(pointSequence.getBasis(), tStart, deltaT, buildControlPoints(knots, pointSequence, tStart, deltaT));
    }

    QuadraticBSpline(BasisFactory<P, MP, ?, ?, ?> basis, double tStart, double deltaT, ListLike<MP> controlPoints) {
        super(basis, tStart, deltaT, controlPoints);
    }

    @Override
    public int getDegree() {
        return 2;
    }

    @Override
    public QuadraticBSpline<P, MP> transform(TriangularMatrix matrix) {
        Pair<Double> pair = matrix.transformPoint(this.tStart, this.deltaT);
        // Builds a new segment: tStart and deltaT go through transformPoint, and the control
        // points through transformVertices with this basis.
        return new QuadraticBSpline<>(this.basis, pair.first, pair.second, matrix.transformVertices(this.basis, this.controlPoints));
    }

    @Override
    public TriangularMatrix getValueMatrix() {
        return valueMatrix;
    }

    @Override
    public TriangularMatrix getDerivativeMatrix() {
        return derivativeMatrix;
    }

    @Override
    public TriangularMatrix getThirdDerivativeMatrix() {
        return thirdDerivativeMatrix;
    }

    @Override
    public TriangularMatrix getSecondDerivativeMatrix() {
        return secondDerivativeMatrix;
    }

    // Derives the control points from the basis evaluation at tStart, weighting the higher terms by powers of h.
    static <RMP extends HomogeneousPoint> ListLike<RMP> buildControlPoints(KnotVector knots, ControlPolygon<?, RMP, ?, ?, ?> pointSequence, double tStart, double h) {
        if (knots.getDegree() != 2)
            throw new IllegalArgumentException("Only for knot vectors with degree 2!");

        BasisFactory factory = pointSequence.getBasis();
        ListLike basisFactors = factory.getHomogeneousKeys();

        // Allocates three points for degree 2; fitSegment receives 2, and the code below reads
        // derivatives 1 and 2.
        HomogeneousPoint[] controlPoints = factory.newInitializedMutablePointArray(3);
        ControlPolygon.BasisResult basisResult = ControlPolygon.fitSegment(knots, pointSequence, tStart, controlPoints.length - 1);
        double hTwo = h * h;

        controlPoints[0].set(basisResult.getPoint());
        // Point 1 = h*d1 - h^2/2*d2. For h = 2, hTwo = 4, giving 2*d1 - 2*d2.
        HomogeneousPoint.apply((last0, last1) -> hTwo * -0.5  * last1 + h * last0, basisFactors, controlPoints[1], basisResult.getDerivative(1), basisResult.getDerivative(2));

        // The last point depends on the second derivative alone, scaled by h^2, which gives 4*d2
        // when h = 2.
        HomogeneousPoint.apply((DoubleUnaryOperator) last -> hTwo * last,  basisFactors, controlPoints[2], basisResult.getDerivative(2));

        return ListLike.copyOf(controlPoints);
    }

}
