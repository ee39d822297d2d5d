/*
 * Fixes the degree at 10 and passes every other argument, alpha and beta included, unchanged to
 * HighDegreeSpline.
 */
package unnamed;

/**
 * Spline segment of degree 10, stepped by backward differences.
 */
class SplineDegree10<P extends Coord, MP extends HomogeneousPoint> extends HighDegreeSpline<P, MP> {
  SplineDegree10(KnotVector curveKnots, ControlPolygon<P, MP, ?, ?, ?> controlPoints, double alpha, double beta) {
    super(10, curveKnots, controlPoints, alpha, beta);
  }

  /**
   * Here the control points come as a list plus a basis factory, and alpha and beta precede them.
   */
  SplineDegree10(BasisFactory<P, MP, ?, ?, ?> basis, double alpha, double beta, ListLike<MP> controlPoints) {
    super(10, basis, alpha, beta, controlPoints);
  }
}
