/*
 * Builds and holds a degree-7 spline segment as eight homogeneous control points, and supplies
 * fixed coefficient tables for its value and its first three derivatives. The fitting constructor
 * calls buildControlPoints, which fits the source polygon at alpha to get a point and its first
 * seven derivatives. It then mixes these with powers of beta into the eight points. transform maps
 * the parameters and points through a subdivision matrix and passes the results to the second
 * constructor.
 */
package unnamed;

class SplineDegree7<P extends Coord, MP extends HomogeneousPoint> extends AbstractBSpline<P, MP> {

  /**
   * Returned by getValueMatrix; because it is static, every instance shares it.
   */
  private final static TriangularMatrix splineCoeffsA = new TriangularMatrix(
      -1.5, -1.0, +1.0, -1.5, 0.375, +0.0625, +0.0234375, +0.01171875, +0.0068359375, +0.00439453125,
      -1.0, +0.5, +0.125, +0.0625, +0.0390625, +0.02734375, +0.0205078125,
      +1.0, +0.5, +0.375, +0.3125, +0.2734375, +0.24609375,
      -1.0, -1.5, -1.875, -2.1875, -2.4609375,
      +1.0, +2.5, +4.375, +6.5625,
      -1.0, -3.5, -7.875,
      +1.0, +4.5,
      -1.0
  );

  private final static TriangularMatrix splineCoeffsB = new TriangularMatrix(
      -0.5, -1.0, +1.0, -0.5, -0.125, -0.0625, -0.0390625, -0.02734375, -0.0205078125, -0.01611328125,
      -1.0, -0.5, -0.375, -0.3125, -0.2734375, -0.24609375, -0.2255859375,
      +1.0, +1.5, +1.875, +2.1875, +2.4609375, +2.70703125,
      -1.0, -2.5, -4.375, -6.5625, -9.0234375,
      +1.0, +3.5, +7.875, 14.4375,
      -1.0, -4.5, -12.375,
      +1.0, +5.5, -1.0
  );

  /**
   * Returned by getDerivativeMatrix for the first derivative.
   */
  private final static TriangularMatrix splineCoeffsC = new TriangularMatrix(
      +0.5, -1.0, +1.0, 0.5, 0.375, +0.3125, +0.2734375, +0.24609375, +0.2255859375, +0.20947265625,
      -1.0, -1.5, -1.875, -2.1875, -2.4609375, -2.70703125, -2.9326171875,
      +1.0, +2.5, +4.375, +6.5625, +9.0234375, +11.73046875,
      -1.0, -3.5, -7.875, -14.4375, -23.4609375,
      +1.0, +4.5, +12.375, +26.8125,
      -1.0, -5.5, -17.875,
      +1.0, +6.5, -1.0
  );

  /**
   * Returned by getSecondDerivativeMatrix.
   */
  private final static TriangularMatrix splineCoeffsD = new TriangularMatrix(
      +0.25, -0.5, +1.0, 0.25, 0.15625, +0.1171875, +0.09521484375, +0.0809326171875, 0.0708160400390625, 0.06322860717773438,
      -0.5, -0.5, -0.484375, -0.46875, -0.454833984375, -0.442626953125, -0.43187713623046875,
      +0.25, +0.4375, +0.5859375, 0.708984375, 0.8143310546875, 0.906646728515625,
      -0.125, -0.3125, -0.53515625, -0.779296875, -1.03729248046875,
      +0.0625, +0.203125, +0.423828125, +0.72216796875,
      -0.03125, -0.125, -0.3076171875,
      +0.015625, +0.07421875,
      -0.0078125
  );

  /**
   * Returned by getThirdDerivativeMatrix.
   */
  private final static TriangularMatrix splineCoeffsE = new TriangularMatrix(
      -0.25, -0.5, +1.0, -0.25, -0.09375, -0.0546875, -0.03759765625, -0.0281982421875, -0.0223236083984375, -0.018337249755859375,
      -0.5, -0.25, -0.171875, -0.1328125, -0.109130859375, -0.0931396484375, -0.08156585693359375,
      +0.25, +0.3125, +0.3359375, +0.345703125, +0.3494873046875, 0.350311279296875,
      -0.125, -0.25, -0.36328125, -0.46484375, -0.55633544921875,
      +0.0625, +0.171875, +0.314453125, +0.48095703125,
      -0.03125, -0.109375, -0.2412109375,
      +0.015625, +0.06640625,
      -0.0078125
  );

  /**
   * The points come from a static method, so they can be computed inside the super call; alpha and
   * beta go both to that method and to the superclass.
   */
  SplineDegree7(KnotVector curveKnots, ControlPolygon<P, MP, ?, ?, ?> controlPoints, double alpha, double beta) {
    super(controlPoints.getBasis(), alpha, beta, buildControlPoints(curveKnots, controlPoints, alpha, beta));
  }

  /**
   * Takes already computed control points unchanged; transform uses this so no re-expansion happens.
   */
  SplineDegree7(BasisFactory<P, MP, ?, ?, ?> basis, double alpha, double beta, ListLike<MP> controlPoints) {
    super(basis, alpha, beta, controlPoints);
  }

  @Override
  public int getDegree() {
    // This must agree with the degree check and the eight-slot array in buildControlPoints.
    return 7;
  }

  @Override
  public SplineDegree7<P, MP> transform(TriangularMatrix subdivisionMatrix) {
    // The subdivision matrix maps the segment start and step to the two parameters passed on to
    // the new spline.
    Pair<Double> subs = subdivisionMatrix.transformPoint(tStart, deltaT);
    return new SplineDegree7<>(basis, subs.first, subs.second, subdivisionMatrix.transformVertices(basis, controlPoints));
  }

  @Override
  public TriangularMatrix getValueMatrix() {
    return splineCoeffsA;
  }

  @Override
  public TriangularMatrix getDerivativeMatrix() {
    return splineCoeffsC;
  }

  @Override
  public TriangularMatrix getThirdDerivativeMatrix() {
    return splineCoeffsE;
  }

  @Override
  public TriangularMatrix getSecondDerivativeMatrix() {
    return splineCoeffsD;
  }

  /**
   * Precondition: the knot vector has degree 7, otherwise IllegalArgumentException is thrown.
   * dest[0] gets the fitted point. Each dest[k] for k from 1 to 7 is a polynomial in beta over
   * derivatives k through 7, with leading term beta^k times derivative k and later terms in higher
   * powers and higher derivatives.
   */
  static <RMP extends HomogeneousPoint> ListLike<RMP> buildControlPoints(KnotVector curveKnots, ControlPolygon<?, RMP, ?, ?, ?> polygon, double alpha, double beta) {
    if (curveKnots.getDegree() != 7) {
      throw new IllegalArgumentException("Only for knot vectors with degree 7!");
    }
    final BasisFactory basis = polygon.getBasis();

    // One slot per control point, eight for degree 7; dest.length - 1 = 7 asks fitSegment for
    // derivatives up to the seventh, which the combinations below read.
    HomogeneousPoint[] dest = basis.newInitializedMutablePointArray(8);
    //@formatter:off
    ControlPolygon.BasisResult result = ControlPolygon.fitSegment(
        curveKnots,
        polygon,
        alpha, dest.length - 1
    );
    // The powers of beta are computed once and reused by all seven combinations.
    final double t = beta;
    final double t2 = t * t;
    final double t3 = t2 * t;
    final double t4 = t3 * t;
    final double t5 = t4 * t;
    final double t6 = t5 * t;
    final double t7 = t6 * t;

    dest[0].setPoint(result.getPoint());
    // The lambda combines, over the homogeneous keys, the derivatives passed after dest[1], in
    // their order: _0 is derivative 1 and _6 is derivative 7.
    HomogeneousPoint.combine(w -> {
      double _0 = w.extract(0);
      double _1 = w.extract(1);
      double _2 = w.extract(2);
      double _3 = w.extract(3);
      double _4 = w.extract(4);
      double _5 = w.extract(5);
      double _6 = w.extract(6);
      return (+ 0.0001984126984126984 * t7 * _6
          -0.001388888888888889 * t6 * _5
          +0.008333333333333333 * t5 * _4
          -0.041666666666666664 * t4 * _3
          +0.16666666666666666 * t3 * _2
          -0.5 * t2 * _1
          + t * _0);
    }, basis.getHomogeneousKeys(), dest[1], result.getDerivative(1), result.getDerivative(2), result.getDerivative(3), result.getDerivative(4), result.getDerivative(5), result.getDerivative(6), result.getDerivative(7));

    HomogeneousPoint.combine(w -> {
      double _0 = w.extract(0);
      double _1 = w.extract(1);
      double _2 = w.extract(2);
      double _3 = w.extract(3);
      double _4 = w.extract(4);
      double _5 = w.extract(5);
      return (-0.025 * t7 * _5
          +0.08611111111111111 * t6 * _4
          -0.25 * t5 * _3
          +0.5833333333333334 * t4 * _2
          -1.0 * t3 * _1
          + t2 * _0);
    }, basis.getHomogeneousKeys(), dest[2], result.getDerivative(2), result.getDerivative(3), result.getDerivative(4), result.getDerivative(5), result.getDerivative(6), result.getDerivative(7));

    HomogeneousPoint.combine(w -> {
      double _0 = w.extract(0);
      double _1 = w.extract(1);
      double _2 = w.extract(2);
      double _3 = w.extract(3);
      double _4 = w.extract(4);
      return (+0.35833333333333334 * t7 * _4
          -0.75 * t6 * _3
          +1.25 * t5 * _2
          -1.5 * t4 * _1
          + t3 * _0);
    }, basis.getHomogeneousKeys(), dest[3], result.getDerivative(3), result.getDerivative(4), result.getDerivative(5), result.getDerivative(6), result.getDerivative(7));

    HomogeneousPoint.combine(w -> {
      double _0 = w.extract(0);
      double _1 = w.extract(1);
      double _2 = w.extract(2);
      double _3 = w.extract(3);
      return (-1.6666666666666667 * t7 * _3
          +2.1666666666666665 * t6 * _2
          -2.0 * t5 * _1
          + t4 * _0);
    }, basis.getHomogeneousKeys(), dest[4], result.getDerivative(4), result.getDerivative(5), result.getDerivative(6), result.getDerivative(7));

    // From here the derivatives arrive as separate lambda arguments; with beta = 2, dest[5] =
    // 32·d5 − 160·d6 + about 426.67·d7.
    HomogeneousPoint.combine((w0, w1, w2) ->
        (+3.3333333333333335 * t7 * w2
            -2.5 * t6 * w1
            + t5 * w0), basis.getHomogeneousKeys(), dest[5], result.getDerivative(5), result.getDerivative(6), result.getDerivative(7));

    // With beta = 2, dest[6] = 64·d6 − 384·d7.
    HomogeneousPoint.combine((w0, w1) ->
        (-3 * t7 * w1
            + t6 * w0), basis.getHomogeneousKeys(), dest[6], result.getDerivative(6), result.getDerivative(7));

    // The last point depends only on derivative 7; with beta = 0.5 it is 0.0078125 times that
    // derivative.
    HomogeneousPoint.combine(w ->
            t7 * w, basis.getHomogeneousKeys(), dest[7], result.getDerivative(7));
    //@formatter:on
    return ListLike.of((RMP[]) dest);
  }

}
