/*
 * Represents one degree-6 spline segment as seven control points with a start parameter and step,
 * and supplies the fixed matrices through its getter overrides. The knot-based constructor runs
 * buildControlPoints. That method fits the segment at tStart and forms each control point k from
 * derivatives k through 6, weighted by h^k to h^6. The second constructor accepts finished points.
 * transform goes through it, mapping the start and step with transformPoint and the vertices with
 * transformVertices into a fresh SexticBSpline.
 */
package unnamed;

import java.util.function.DoubleUnaryOperator;

class SexticBSpline<P extends Coord, MP extends HomogeneousPoint> extends AbstractBSpline<P, MP> {

    /**
     * A static instance shared across all SexticBSpline objects and handed out by the getters.
     */
    private static final TriangularMatrix valueMatrix = new TriangularMatrix(
            -1.5, -1.0, 1.0,
            -1.5, 0.375, 0.0625, 0.0234375, 0.01171875, 0.0068359375, -1.0,
            0.5, 0.125, 0.0625, 0.0390625, 0.02734375, 1.0,
            0.5, 0.375, 0.3125, 0.2734375, -1.0, -1.5, -1.875, -2.1875, 1.0, 2.5, 4.375, -1.0, -3.5, 1.0
    );

    private static final TriangularMatrix leftMatrix = new TriangularMatrix(
            -0.5, -1.0, 1.0,
            -0.5, -0.125, -0.0625, -0.0390625, -0.02734375, -0.0205078125, -1.0,
            -0.5, -0.375, -0.3125, -0.2734375, -0.24609375, 1.0,
            1.5, 1.875, 2.1875, 2.4609375, -1.0, -2.5, -4.375, -6.5625, 1.0, 3.5, 7.875, -1.0, -4.5, 1.0
    );

    private static final TriangularMatrix derivativeMatrix = new TriangularMatrix(
            0.5, -1.0, 1.0,
            0.5, 0.375, 0.3125, 0.2734375, 0.24609375, 0.2255859375, -1.0,
            -1.5, -1.875, -2.1875, -2.4609375, -2.70703125, 1.0,
            2.5, 4.375, 6.5625, 9.0234375, -1.0, -3.5, -7.875, -14.4375, 1.0, 4.5, 12.375, -1.0, -5.5, 1.0
    );

    private static final TriangularMatrix secondDerivativeMatrix = new TriangularMatrix(
            0.25, -0.5, 1.0,
            0.25, 0.15625, 0.1171875, 0.09521484375, 0.0809326171875, 0.0708160400390625, -0.5,
            -0.5, -0.484375, -0.46875, -0.454833984375, -0.442626953125, 0.25,
            0.4375, 0.5859375, 0.708984375, 0.8143310546875, -0.125, -0.3125, -0.53515625, -0.779296875, 0.0625, 0.203125, 0.423828125, -0.03125, -0.125, 0.015625
    );

    private static final TriangularMatrix thirdDerivativeMatrix = new TriangularMatrix(
            -0.25, -0.5, 1.0,
            -0.25, -0.09375, -0.0546875, -0.03759765625, -0.0281982421875, -0.0223236083984375, -0.5,
            -0.25, -0.171875, -0.1328125, -0.109130859375, -0.0931396484375, 0.25,
            0.3125, 0.3359375, 0.345703125, 0.3494873046875, -0.125, -0.25, -0.36328125, -0.46484375, 0.0625, 0.171875, 0.314453125, -0.03125, -0.109375, 0.015625
    );

    SexticBSpline(KnotVector knots, ControlPolygon<P, MP, ?, ?, ?> pointSequence, double tStart, double deltaT) {
        // The control points are built in the super argument, so a knot vector whose degree is not
        // 6 raises IllegalArgumentException before the object exists.
        super(pointSequence.getBasis(), tStart, deltaT, buildControlPoints(knots, pointSequence, tStart, deltaT));
    }

    SexticBSpline(BasisFactory<P, MP, ?, ?, ?> basis, double tStart, double deltaT, ListLike<MP> controlPoints) {
        super(basis, tStart, deltaT, controlPoints);
    }

    @Override
    public int getDegree() {
        return 6;
    }

    @Override
    public SexticBSpline<P, MP> transform(TriangularMatrix matrix) {
        // The mapped pair replaces tStart and deltaT in the new segment only.
        Pair<Double> pair = matrix.transformPoint(this.tStart, this.deltaT);
        return new SexticBSpline<>(this.basis, pair.first, pair.second, matrix.transformVertices(this.basis, this.controlPoints));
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
        if (knots.getDegree() != 6)
            throw new IllegalArgumentException("Only for knot vectors with degree 6!");

        BasisFactory factory = pointSequence.getBasis();
        ListLike basisFactors = factory.getHomogeneousKeys();

        HomogeneousPoint[] controlPoints = factory.newInitializedMutablePointArray(7);
        // Seven points for degree 6; fitSegment is passed 6, and derivatives 1 to 6 are read from
        // its result.
        ControlPolygon.BasisResult basisResult = ControlPolygon.fitSegment(knots, pointSequence, tStart, controlPoints.length - 1);
        // Powers are built by repeated multiplication; for h = 0.5 they run 0.25, 0.125, 0.0625,
        // 0.03125, 0.015625.
        double hTwo = h * h, hThree = hTwo * h, hFour = hThree * h, hFive = hFour * h, hSix = hFive * h;

        controlPoints[0].set(basisResult.getPoint());
        // Derivatives 1 to 6 occupy indices 0 to 5. The terms alternate in sign with 1/k! for k =
        // 1 to 6, extending point 1 of the quintic by a -h^6/720 term.
        HomogeneousPoint.apply((VectorFunction) last -> hSix * (-1.0d / 720.0d) *
                last.get(5) + hFive * (1.0d / 120.0d) * last.get(4) + hFour * -(1.0d / 24.0d) *
                last.get(3) + hThree * (1.0d / 6.0d) * last.get(2) + hTwo * -0.5  * last.get(1) + h * last.get(0),
                basisFactors, controlPoints[1],
                new Coord[]{basisResult.getDerivative(1), basisResult.getDerivative(2), basisResult.getDerivative(3), basisResult.getDerivative(4), basisResult.getDerivative(5), basisResult.getDerivative(6)});

        // The array starts at derivative 2, so get(4) is d6. The first four terms match the
        // quintic point 2, and the h^6 term adds 0.0861*h^6*d6.
        HomogeneousPoint.apply((VectorFunction) last -> hSix * 0.08611111111111111 * last
                .get(4) + hFive * -0.25 * last.get(3) + hFour * (7.0d / 12.0d) *  last.get(2) + hThree * -1.0
                * last.get(1) + hTwo * last.get(0), basisFactors, controlPoints[2],
                new Coord[]{basisResult.getDerivative(2), basisResult.getDerivative(3), basisResult.getDerivative(4), basisResult.getDerivative(5), basisResult.getDerivative(6)});

        // Point 3 = h^3*d3 - 1.5*h^4*d4 + 1.25*h^5*d5 - 0.75*h^6*d6, with get(3) holding d6.
        HomogeneousPoint.apply((VectorFunction) last ->  hSix * -0.75 * last.get(3) + hFive * 1.25 * last.get(2) + hFour * -1.5 * last.get(1) + hThree * 1 * last.get(0), basisFactors, controlPoints[3],
                new Coord[]{basisResult.getDerivative(3), basisResult.getDerivative(4), basisResult.getDerivative(5), basisResult.getDerivative(6)});

        // Point 4 = h^4*d4 - 2*h^5*d5 + 2.1667*h^6*d6. For h = 1 this is d4 - 2*d5 + 2.1667*d6.
        HomogeneousPoint.apply((last0, last1, last2) -> hSix * 2.1666666666666665 * last2 + hFive * -2.0 * last1 + hFour * 1 * last0, basisFactors, controlPoints[4], basisResult.getDerivative(4), basisResult.getDerivative(5), basisResult.getDerivative(6));

        // Point 5 = h^5*d5 - 2.5*h^6*d6, which is 0.03125*d5 - 0.0390625*d6 for h = 0.5.
        HomogeneousPoint.apply((last0, last1) -> hSix * -2.5 * last1 + hFive * 1 * last0, basisFactors, controlPoints[5], basisResult.getDerivative(5), basisResult.getDerivative(6));

        // The seventh point depends only on the sixth derivative, scaled by h^6.
        HomogeneousPoint.apply((DoubleUnaryOperator) last -> hSix * last,  basisFactors, controlPoints[6], basisResult.getDerivative(6));

        return ListLike.copyOf(controlPoints);
    }

}
