/*
 * Represents one degree-4 spline segment as five control points with a start parameter and step,
 * and supplies the fixed matrices through its getter overrides. buildControlPoints, reached from
 * the knot-based constructor, evaluates the fitted point and derivatives 1 to 4 at tStart. It
 * turns them into control points with polynomial combinations in h. The second constructor takes
 * finished points, and transform uses it to return a new segment from a mapped start, step and
 * vertex list.
 */
package unnamed;

import java.util.function.DoubleUnaryOperator;

class QuarticBSpline<P extends Coord, MP extends HomogeneousPoint> extends AbstractBSpline<P, MP> {

    /**
     * Static and shared by every QuarticBSpline; the getter methods below return these instances.
     */
    private static final TriangularMatrix valueMatrix = new TriangularMatrix(
            -1.5, -1.0, 1.0,
            -1.5, 0.375, 0.0625, 0.0234375, -1.0,
            0.5, 0.125, 0.0625, 1.0,
            0.5, 0.375, -1.0, -1.5, 1.0
    );

    private static final TriangularMatrix leftMatrix = new TriangularMatrix(
            -0.5, -1.0, 1.0,
            -0.5, -0.125, -0.0625, -0.0390625, -1.0,
            -0.5, -0.375, -0.3125, 1.0,
            1.5, 1.875, -1.0, -2.5, 1.0
    );

    private static final TriangularMatrix derivativeMatrix = new TriangularMatrix(
            0.5, -1.0, 1.0,
            0.5, 0.375, 0.3125, 0.2734375, -1.0,
            -1.5, -1.875, -2.1875, 1.0,
            2.5, 4.375, -1.0, -3.5, 1.0
            );

    private static final TriangularMatrix secondDerivativeMatrix = new TriangularMatrix(
            0.25, -0.5, 1.0,
            0.25, 0.15625, 0.1171875, 0.09521484375, -0.5,
            -0.5, -0.484375, -0.46875, 0.25,
            0.4375, 0.5859375, -0.125, -0.3125, 0.0625
    );

    private static final TriangularMatrix thirdDerivativeMatrix = new TriangularMatrix(
            -0.25, -0.5, 1.0,
            -0.25, -0.09375, -0.0546875, -0.03759765625, -0.5,
            -0.25, -0.171875, -0.1328125, 0.25,
            0.3125, 0.3359375, -0.125, -0.25, 0.0625
    );

    QuarticBSpline(KnotVector knots, ControlPolygon<P, MP, ?, ?, ?> pointSequence, double tStart, double deltaT) {
        // Control points are computed in the super argument, so a mismatched knot degree throws
        // IllegalArgumentException before construction completes.
        super(pointSequence.getBasis(), tStart, deltaT, buildControlPoints(knots, pointSequence, tStart, deltaT));
    }

    QuarticBSpline(BasisFactory<P, MP, ?, ?, ?> basis, double tStart, double deltaT, ListLike<MP> controlPoints) {
        super(basis, tStart, deltaT, controlPoints);
    }

    @Override
    public int getDegree() {
        return 4;
    }

    @Override
    public QuarticBSpline<P, MP> transform(TriangularMatrix matrix) {
        // transformPoint maps the start and step as one pair, which becomes the new segment's
        // tStart and deltaT.
        Pair<Double> pair = matrix.transformPoint(this.tStart, this.deltaT);
        return new QuarticBSpline<>(this.basis, pair.first, pair.second, matrix.transformVertices(this.basis, this.controlPoints));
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
        if (knots.getDegree() != 4)
            throw new IllegalArgumentException("Only for knot vectors with degree 4!");

        BasisFactory factory = pointSequence.getBasis();
        ListLike basisFactors = factory.getHomogeneousKeys();

        HomogeneousPoint[] controlPoints = factory.newInitializedMutablePointArray(5);
        // Five points for degree 4; fitSegment is passed 4, and derivatives 1 to 4 are read from
        // its result.
        ControlPolygon.BasisResult basisResult = ControlPolygon.fitSegment(knots, pointSequence, tStart, controlPoints.length - 1);
        double hTwo = h * h, hThree = hTwo * h, hFour = hThree * h;

        controlPoints[0].set(basisResult.getPoint());
        // Four inputs exceed the fixed-arity lambdas, so derivatives 1 to 4 go in a Coord array
        // and get(0) to get(3) address them in order. With h = 2 this becomes 2*d1 - 2*d2 +
        // 1.333*d3 - 0.667*d4.
        HomogeneousPoint.apply((VectorFunction) last -> hFour * (-1.0d / 24.0d) * last.get(3) + hThree * (1.0d / 6.0d) *
                last.get(2) + hTwo * -0.5  * last.get(1) + h * last.get(0), basisFactors, controlPoints[1],
                new Coord[]{basisResult.getDerivative(1), basisResult.getDerivative(2), basisResult.getDerivative(3), basisResult.getDerivative(4)});


        // Point 2 = h^2*d2 - h^3*d3 + 7/12*h^4*d4. For h = 2 (4, 8, 16) this is 4*d2 - 8*d3 +
        // 9.333*d4.
        HomogeneousPoint.apply((last1, last2, last3) -> hFour * (7.0d / 12.0d) *  last3 + hThree * -1.0
                * last2 + hTwo * 1 * last1, basisFactors, controlPoints[2], basisResult.getDerivative(2), basisResult.getDerivative(3), basisResult.getDerivative(4));

        // Point 3 = h^3*d3 - 1.5*h^4*d4, which is 8*d3 - 24*d4 for h = 2.
        HomogeneousPoint.apply((last1, last2) -> hFour * -1.5 * last2 + hThree * 1 * last1, basisFactors, controlPoints[3], basisResult.getDerivative(3), basisResult.getDerivative(4));

        // The final point is h^4 times the fourth derivative, 16*d4 when h = 2.
        HomogeneousPoint.apply((DoubleUnaryOperator) last -> hFour * last,  basisFactors, controlPoints[4], basisResult.getDerivative(4));

        return ListLike.copyOf(controlPoints);
    }

}
