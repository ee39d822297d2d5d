package unnamed;

/**
 * Interface for curves.
 *
 */
public interface Curve<P extends Coord,MP extends HomogeneousPoint> {
  /**
   * Returns the basis factory for {@code this} curve.
   * @return the basis factory
  */
  BasisFactory<P,MP,?,?,?> getBasis();

  /**
   * Returns the degree of the curve.
   * @return this curve's degree
   */
  int getDegree();

  /**
   * Returns the start of the parameter space for {@code this} curve.
   * @return the start parameter value
   * @see #getEnd()
   */
  double getStart();

  /**
   * Returns the end of the parameter space for {@code this} curve.
   * @return the end parameter value
   * @see #getStart()
   */
  double getEnd();

  MP getKnotVector();

  void reset();

  /**
   * Converts {@link #getKnotVector()} into a point using the basis factory.
   * @return a point
   */
  default P getControlPoint() {
    // Relies on the basis factory converting the homogeneous knot vector to a point.
    return getBasis().toPointFromMutable(getKnotVector());
  }

  Curve<P,MP> getDerivative();

  Curve<P,MP> getSecondDerivative();

  Curve<P, MP> getIntegral();

  Curve<P, MP> getBounds();
}
