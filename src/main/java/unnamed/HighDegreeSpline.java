package unnamed;

/**
 * Spline segment of degree 9 and up: the point at the start and its backward differences of one
 * step, built from the derivatives there. Where the lower degrees spell their tables out, these
 * are computed, slot k taking the derivative k + j with the coefficient
 * (-1)^j · k!/(k+j)! · S(k+j, k) (S: Stirling numbers of the second kind).
 */
class HighDegreeSpline<P extends Coord, MP extends HomogeneousPoint> extends AbstractBSpline<P, MP> {
  private final int degree;

  HighDegreeSpline(int degree, KnotVector curveKnots, ControlPolygon<P, MP, ?, ?, ?> controlPoints, double alpha, double beta) {
    this(degree, controlPoints.getBasis(), alpha, beta, buildControlPoints(degree, curveKnots, controlPoints, alpha, beta));
  }

  HighDegreeSpline(int degree, BasisFactory<P, MP, ?, ?, ?> basis, double alpha, double beta, ListLike<MP> controlPoints) {
    super(basis, alpha, beta, controlPoints);
    this.degree = degree;
  }

  @Override
  public int getDegree() {
    return degree;
  }

  @Override
  public CurveFactory<P, MP> transform(TriangularMatrix subdivisionMatrix) {
    Pair<Double> subs = subdivisionMatrix.transformPoint(tStart, deltaT);
    return new HighDegreeSpline<>(degree, basis, subs.first, subs.second, subdivisionMatrix.transformVertices(basis, controlPoints));
  }

  @Override
  public TriangularMatrix getValueMatrix() {
    return TriangularMatrix.forBackwardDifferences(degree, -1.5, -1.0);
  }

  @Override
  public TriangularMatrix getDerivativeMatrix() {
    return TriangularMatrix.forBackwardDifferences(degree, 0.5, -1.0);
  }

  @Override
  public TriangularMatrix getSecondDerivativeMatrix() {
    return TriangularMatrix.forBackwardDifferences(degree, 0.25, -0.5);
  }

  @Override
  public TriangularMatrix getThirdDerivativeMatrix() {
    return TriangularMatrix.forBackwardDifferences(degree, -0.25, -0.5);
  }

  /**
   * Produces degree + 1 points: the point at alpha and its backward differences of step beta.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  static <RMP extends HomogeneousPoint> ListLike<RMP> buildControlPoints(int degree, KnotVector curveKnots,
      ControlPolygon<?, RMP, ?, ?, ?> polygon, double alpha, double beta) {
    // Each slot uses derivatives up to the knot vector's degree, so the two degrees must agree.
    if (curveKnots.getDegree() != degree) {
      throw new IllegalArgumentException("Only for knot vectors with degree " + degree + "!");
    }
    final BasisFactory basis = polygon.getBasis();
    HomogeneousPoint[] dest = basis.newInitializedMutablePointArray(degree + 1);
    ControlPolygon.BasisResult result = ControlPolygon.fitSegment(curveKnots, polygon, alpha, degree);
    // Slot 0 is the point itself. Slot k is built below from derivatives k through degree.
    dest[0].setPoint(result.getPoint());
    // stirling[n][k] = S(n, k), by S(n, k) = k S(n-1, k) + S(n-1, k-1).
    final double[][] stirling = new double[degree + 1][degree + 1];
    // Column 0 stays 0 for n >= 1. For example, S(3, 2) = 2 * S(2, 2) + S(2, 1) = 3.
    stirling[0][0] = 1;
    for (int n = 1; n <= degree; n++) {
      for (int k = 1; k <= n; k++) {
        stirling[n][k] = k * stirling[n - 1][k] + stirling[n - 1][k - 1];
      }
    }
    for (int k = 1; k <= degree; k++) {
      final int slot = k;
      final Coord[] sources = new Coord[degree - k + 1];
      final double[] factors = new double[sources.length];
      // j = 0 gives 1, j = 1 gives 1/(k + 1), and j = 2 gives 1/((k + 1)(k + 2)).
      double ratio = 1; // k!/(k+j)!
      for (int j = 0; j < sources.length; j++) {
        if (j > 0) {
          ratio /= k + j;
        }
        sources[j] = result.getDerivative(k + j);
        // The index k + j never exceeds degree. For example, k = 1 and j = 1 give -(1/2) * S(2, 1)
        // * beta^2 = -beta^2 / 2.
        factors[j] = ((j & 1) == 0 ? 1 : -1) * ratio * stirling[k + j][k] * Math.pow(beta, k + j);
      }
      // Combined over the homogeneous keys, so the weight coordinate is built by the same sum as
      // the others.
      HomogeneousPoint.combine(w -> {
        double sum = 0;
        for (int j = 0; j < factors.length; j++) {
          sum += factors[j] * w.extract(j);
        }
        return sum;
      }, basis.getHomogeneousKeys(), dest[slot], sources);
    }
    return ListLike.of((RMP[]) dest);
  }
}
