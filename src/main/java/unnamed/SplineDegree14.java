/*
 * Fixes the degree at 14 and passes every other argument, alpha and beta included, unchanged to
 * HighDegreeSpline.
 */
package unnamed;

/**
 * Spline segment of degree 14, stepped by backward differences.
 */
class SplineDegree14<P extends Coord, MP extends HomogeneousPoint> extends HighDegreeSpline<P, MP> {
  SplineDegree14(KnotVector curveKnots, ControlPolygon<P, MP, ?, ?, ?> controlPoints, double alpha, double beta) {
    super(14, curveKnots, controlPoints, alpha, beta);
  }

  /**
   * Here the control points come as a list plus a basis factory, and alpha and beta precede them.
   */
  SplineDegree14(BasisFactory<P, MP, ?, ?, ?> basis, double alpha, double beta, ListLike<MP> controlPoints) {
    super(14, basis, alpha, beta, controlPoints);
  }
}
