package unnamed;

/**
 * Spline segment of degree 14, stepped by backward differences.
 */
class SplineDegree14<P extends Point2, MP extends HomogeneousPoint> extends HighDegreeSpline<P, MP> {
  SplineDegree14(KnotVector curveKnots, ControlPolygon<P, MP, ?, ?, ?> controlPoints, double alpha, double beta) {
    super(14, curveKnots, controlPoints, alpha, beta);
  }

  SplineDegree14(BasisFactory<P, MP, ?, ?, ?> basis, double alpha, double beta, PointList4<MP> controlPoints) {
    super(14, basis, alpha, beta, controlPoints);
  }
}
