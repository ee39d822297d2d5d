/*
 * Fixes the degree at 11 and passes every other argument, alpha and beta included, unchanged to
 * HighDegreeSpline.
 */
package unnamed;

/**
 * Spline segment of degree 11, stepped by backward differences.
 */
class SplineDegree11<P extends Coord, MP extends HomogeneousPoint> extends HighDegreeSpline<P, MP> {
  SplineDegree11(KnotVector curveKnots, ControlPolygon<P, MP, ?, ?, ?> controlPoints, double alpha, double beta) {
    super(11, curveKnots, controlPoints, alpha, beta);
  }

  /**
   * Here the control points come as a list plus a basis factory, and alpha and beta precede them.
   */
  SplineDegree11(BasisFactory<P, MP, ?, ?, ?> basis, double alpha, double beta, ListLike<MP> controlPoints) {
    super(11, basis, alpha, beta, controlPoints);
  }
}
