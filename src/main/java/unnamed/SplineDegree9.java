/*
 * Fixes the degree at 9 and passes every other argument, alpha and beta included, unchanged to
 * HighDegreeSpline.
 */
package unnamed;

/**
 * Spline segment of degree 9, stepped by backward differences.
 */
class SplineDegree9<P extends Coord, MP extends HomogeneousPoint> extends HighDegreeSpline<P, MP> {
  SplineDegree9(KnotVector curveKnots, ControlPolygon<P, MP, ?, ?, ?> controlPoints, double alpha, double beta) {
    super(9, curveKnots, controlPoints, alpha, beta);
  }

  /**
   * Here the control points come as a list plus a basis factory, and alpha and beta precede them.
   */
  SplineDegree9(BasisFactory<P, MP, ?, ?, ?> basis, double alpha, double beta, ListLike<MP> controlPoints) {
    super(9, basis, alpha, beta, controlPoints);
  }
}
