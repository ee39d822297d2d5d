/*
 * Fixes the degree at 12 and passes every other argument, alpha and beta included, unchanged to
 * HighDegreeSpline.
 */
package unnamed;

/**
 * Spline segment of degree 12, stepped by backward differences.
 */
class SplineDegree12<P extends Coord, MP extends HomogeneousPoint> extends HighDegreeSpline<P, MP> {
  SplineDegree12(KnotVector curveKnots, ControlPolygon<P, MP, ?, ?, ?> controlPoints, double alpha, double beta) {
    super(12, curveKnots, controlPoints, alpha, beta);
  }

  /**
   * Here the control points come as a list plus a basis factory, and alpha and beta precede them.
   */
  SplineDegree12(BasisFactory<P, MP, ?, ?, ?> basis, double alpha, double beta, ListLike<MP> controlPoints) {
    super(12, basis, alpha, beta, controlPoints);
  }
}
