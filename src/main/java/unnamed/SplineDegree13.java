package unnamed;

/**
 * Spline segment of degree 13, stepped by backward differences.
 */
class SplineDegree13<P extends Point2, MP extends HomogeneousPoint> extends HighDegreeSpline<P, MP> {
  SplineDegree13(KnotVector curveKnots, ControlPolygon<P, MP, ?, ?, ?> controlPoints, double alpha, double beta) {
    super(13, curveKnots, controlPoints, alpha, beta);
  }

  SplineDegree13(BasisFactory<P, MP, ?, ?, ?> basis, double alpha, double beta, PointList4<MP> controlPoints) {
    super(13, basis, alpha, beta, controlPoints);
  }
}
