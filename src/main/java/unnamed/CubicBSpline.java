/*
 * Represents one degree-3 spline segment as four control points with a start parameter tStart and
 * step deltaT, and supplies the fixed matrices through its getter overrides. The knot-based
 * constructor fits the segment with buildControlPoints, which reads the point and its first three
 * derivatives at tStart and rescales them into control points. The other constructor takes
 * ready-made points. transform uses that second constructor to build a new segment from a mapped
 * start, step and set of vertices.
 */
package unnamed;

import java.util.function.DoubleUnaryOperator;

class CubicBSpline<P extends Coord, MP extends HomogeneousPoint> extends AbstractBSpline<P, MP> {

    /**
     * Static, so every CubicBSpline shares this one instance, and the getters below return these
     * shared matrices rather than per-instance ones.
     */
    private static final TriangularMatrix valueMatrix = new TriangularMatrix(
            -1.5, -1.0, 1.0,
            -1.5, 0.375, 0.0625, -1.0,
            0.5, 0.125, 1.0, 0.5, -1.0
    );

    private static final TriangularMatrix leftMatrix = new TriangularMatrix(
            -0.5, -1.0, 1.0,
            -0.5, -0.125, -0.0625, -1.0,
            -0.5, -0.375, 1.0, 1.5, -1.0
    );

    private static final TriangularMatrix derivativeMatrix = new TriangularMatrix(
            0.5, -1.0, 1.0,
            0.5, 0.375, 0.3125, -1.0,
            -1.5, -1.875, 1.0, 2.5, -1.0
    );

    private static final TriangularMatrix secondDerivativeMatrix = new TriangularMatrix(
            0.25, -0.5, 1.0,
            0.25, 0.15625, 0.1171875, -0.5,
            -0.5, -0.484375, 0.25, 0.4375, -0.125
    );

    private static final TriangularMatrix thirdDerivativeMatrix = new TriangularMatrix(
            -0.25, -0.5, 1.0,
            -0.25, -0.09375, -0.0546875, -0.5,
            -0.25, -0.171875, 0.25, 0.3125, -0.125
    );

    CubicBSpline(KnotVector knots, ControlPolygon<P, MP, ?, ?, ?> pointSequence, double tStart, double deltaT) {
        // The static builder runs inside the super call, so a knot vector whose degree is not 3
        // throws IllegalArgumentException before the base class is set up.
        super(pointSequence.getBasis(), tStart, deltaT, buildControlPoints(knots, pointSequence, tStart, deltaT));
    }

    CubicBSpline(BasisFactory<P, MP, ?, ?, ?> basis, double tStart, double deltaT, ListLike<MP> controlPoints) {
        super(basis, tStart, deltaT, controlPoints);
    }

    @Override
    public int getDegree() {
        return 3;
    }

    @Override
    public CubicBSpline<P, MP> transform(TriangularMatrix matrix) {
        // The matrix maps tStart and deltaT together, and the pair's first and second become the
        // new segment's start and step.
        Pair<Double> pair = matrix.transformPoint(this.tStart, this.deltaT);
        return new CubicBSpline<>(this.basis, pair.first, pair.second, matrix.transformVertices(this.basis, this.controlPoints));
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
        if (knots.getDegree() != 3)
            throw new IllegalArgumentException("Only for knot vectors with degree 3!");

        BasisFactory factory = pointSequence.getBasis();
        ListLike basisFactors = factory.getHomogeneousKeys();

        HomogeneousPoint[] controlPoints = factory.newInitializedMutablePointArray(4);
        // Passes length - 1, which is 3 here and equals the degree, to fitSegment; the steps below
        // then read derivatives 1 to 3 from its result.
        ControlPolygon.BasisResult basisResult = ControlPolygon.fitSegment(knots, pointSequence, tStart, controlPoints.length - 1);
        double hTwo = h * h, hThree = hTwo * h;

        controlPoints[0].set(basisResult.getPoint());
        // With derivatives 1, 2 and 3 passed in that order, point 1 = h^3/6*d3 - h^2/2*d2 + h*d1.
        // For h = 0.5 that is about 0.0208*d3 - 0.125*d2 + 0.5*d1.
        HomogeneousPoint.apply((last0, last1, last2) -> hThree * (1.0d / 6.0d ) * last2 + hTwo * -0.5  * last1
                + h * last0, basisFactors, controlPoints[1], basisResult.getDerivative(1), basisResult.getDerivative(2), basisResult.getDerivative(3));

        // Point 2 = h^2*d2 - h^3*d3 and point 3 = h^3*d3, so point k uses only derivatives k and
        // higher. For h = 0.5 these are 0.25*d2 - 0.125*d3 and 0.125*d3.
        HomogeneousPoint.apply((last0, last1) -> hThree * -1.0 * last1 +
                        hTwo * last0, basisFactors, controlPoints[2], basisResult.getDerivative(2), basisResult.getDerivative(3));

        HomogeneousPoint.apply((DoubleUnaryOperator) last -> hThree * last,  basisFactors, controlPoints[3], basisResult.getDerivative(3));

        // The array has four entries in order: the value at tStart, then the three
        // derivative-weighted points.
        return ListLike.copyOf(controlPoints);
    }

}
