/*
 * Represents one degree-5 spline segment as six control points with a start parameter and step,
 * and supplies the fixed matrices through its getter overrides. The knot-based constructor calls
 * buildControlPoints, which fits the segment at tStart and turns the point and derivatives 1 to 5
 * into control points weighted by powers of deltaT. A second constructor accepts finished points.
 * transform uses that constructor, so a transformed segment is a new QuinticBSpline built from the
 * mapped start, step and vertices.
 */
package unnamed;

import java.util.function.DoubleUnaryOperator;

class QuinticBSpline<P extends Coord, MP extends HomogeneousPoint> extends AbstractBSpline<P, MP> {

    /**
     * Static, so one instance is shared by all QuinticBSpline objects and returned by the getters.
     */
    private static final TriangularMatrix valueMatrix = new TriangularMatrix(
            -1.5, -1.0, 1.0,
            -1.5, 0.375, 0.0625, 0.0234375, 0.01171875, -1.0,
            0.5, 0.125, 0.0625, 0.0390625, 1.0,
            0.5, 0.375, 0.3125, -1.0, -1.5, -1.875, 1.0, 2.5, -1.0
    );

    private static final TriangularMatrix leftMatrix = new TriangularMatrix(
            -0.5, -1.0, 1.0,
            -0.5, -0.125, -0.0625, -0.0390625, -0.02734375, -1.0,
            -0.5, -0.375, -0.3125, -0.2734375, 1.0,
            1.5, 1.875, 2.1875, -1.0, -2.5, -4.375, 1.0, 3.5, -1.0
    );

    private static final TriangularMatrix derivativeMatrix = new TriangularMatrix(
            0.5, -1.0, 1.0,
            0.5, 0.375, 0.3125, 0.2734375, 0.24609375, -1.0,
            -1.5, -1.875, -2.1875, -2.4609375, 1.0,
            2.5, 4.375, 6.5625, -1.0, -3.5, -7.875, 1.0, 4.5, -1.0
    );

    private static final TriangularMatrix secondDerivativeMatrix = new TriangularMatrix(
            0.25, -0.5, 1.0,
            0.25, 0.15625, 0.1171875, 0.09521484375, 0.0809326171875, -0.5,
            -0.5, -0.484375, -0.46875, -0.454833984375, 0.25,
            0.4375, 0.5859375, 0.708984375, -0.125, -0.3125, -0.53515625, 0.0625, 0.203125, -0.03125
    );

    private static final TriangularMatrix thirdDerivativeMatrix = new TriangularMatrix(
            -0.25, -0.5, 1.0,
            -0.25, -0.09375, -0.0546875, -0.03759765625, -0.0281982421875, -0.5,
            -0.25, -0.171875, -0.1328125, -0.109130859375, 0.25,
            0.3125, 0.3359375, 0.345703125, -0.125, -0.25, -0.36328125, 0.0625, 0.171875, -0.03125
    );

    QuinticBSpline(KnotVector knots, ControlPolygon<P, MP, ?, ?, ?> pointSequence, double tStart, double deltaT) {
        // Because the builder runs as a super argument, a knot vector whose degree is not 5 throws
        // IllegalArgumentException during construction.
        super(pointSequence.getBasis(), tStart, deltaT, buildControlPoints(knots, pointSequence, tStart, deltaT));
    }

    QuinticBSpline(BasisFactory<P, MP, ?, ?, ?> basis, double tStart, double deltaT, ListLike<MP> controlPoints) {
        super(basis, tStart, deltaT, controlPoints);
    }

    @Override
    public int getDegree() {
        return 5;
    }

    @Override
    public QuinticBSpline<P, MP> transform(TriangularMatrix matrix) {
        // The mapped pair supplies the new start and step; this segment's own fields are passed in
        // and left unassigned.
        Pair<Double> pair = matrix.transformPoint(this.tStart, this.deltaT);
        return new QuinticBSpline<>(this.basis, pair.first, pair.second, matrix.transformVertices(this.basis, this.controlPoints));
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
        if (knots.getDegree() != 5)
            throw new IllegalArgumentException("Only for knot vectors with degree 5!");

        BasisFactory factory = pointSequence.getBasis();
        ListLike basisFactors = factory.getHomogeneousKeys();

        HomogeneousPoint[] controlPoints = factory.newInitializedMutablePointArray(6);
        // Six points for degree 5; fitSegment receives 5, and derivatives 1 to 5 are read below.
        ControlPolygon.BasisResult basisResult = ControlPolygon.fitSegment(knots, pointSequence, tStart, controlPoints.length - 1);
        double hTwo = h * h, hThree = hTwo * h, hFour = hThree * h, hFive = hFour * h;

        controlPoints[0].set(basisResult.getPoint());
        // Derivatives 1 to 5 sit at array indices 0 to 4. The coefficients alternate in sign with
        // 1, 1/2, 1/6, 1/24, 1/120, the same leading terms as point 1 in the lower-degree classes,
        // plus an h^5 term.
        HomogeneousPoint.apply((VectorFunction) last -> hFive * (1.0d / 120.0d) * last.get(4) + hFour * -(1.0d / 24.0d) *
                last.get(3) + hThree * (1.0d / 6.0d) * last.get(2) + hTwo * -0.5  * last.get(1) + h * last.get(0),
                basisFactors, controlPoints[1],
                new Coord[]{basisResult.getDerivative(1), basisResult.getDerivative(2), basisResult.getDerivative(3), basisResult.getDerivative(4), basisResult.getDerivative(5)});

        // Here the array starts at derivative 2, so get(3) is d5. The result is h^2*d2 - h^3*d3 +
        // 7/12*h^4*d4 - 0.25*h^5*d5, the quartic point 2 with an added fifth-order term.
        HomogeneousPoint.apply((VectorFunction) last -> hFive * -0.25 * last
                .get(3) + hFour * (7.0d / 12.0d) *  last.get(2) + hThree * -1.0
                * last.get(1) + hTwo * 1 * last.get(0), basisFactors, controlPoints[2],
                new Coord[]{basisResult.getDerivative(2), basisResult.getDerivative(3), basisResult.getDerivative(4), basisResult.getDerivative(5)});

        // Point 3 = h^3*d3 - 1.5*h^4*d4 + 1.25*h^5*d5. For h = 1 every power is 1, giving d3 -
        // 1.5*d4 + 1.25*d5.
        HomogeneousPoint.apply((last0, last1, last2) -> hFive * 1.25 * last2 + hFour * -1.5 * last1 + hThree * 1 * last0, basisFactors, controlPoints[3], basisResult.getDerivative(3), basisResult.getDerivative(4), basisResult.getDerivative(5));

        // Point 4 = h^4*d4 - 2*h^5*d5, which is d4 - 2*d5 when h = 1.
        HomogeneousPoint.apply((last0, last1) -> hFive * -2.0 * last1 + hFour * 1 * last0, basisFactors, controlPoints[4], basisResult.getDerivative(4), basisResult.getDerivative(5));

        // The last point is the fifth derivative scaled by h^5 alone.
        HomogeneousPoint.apply((DoubleUnaryOperator) last -> hFive * last,  basisFactors, controlPoints[5], basisResult.getDerivative(5));

        return ListLike.copyOf(controlPoints);
    }

}
