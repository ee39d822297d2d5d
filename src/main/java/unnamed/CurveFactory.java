package unnamed;

import java.util.function.DoubleFunction;

/**
 * Factory for curves.
 *
 * @param <P> Point type
 * @param <MP> homogeneous point type
 * @see BaseCurve
 */
public interface CurveFactory<P extends Coord,MP extends HomogeneousPoint>
  extends Curve<P,MP> {
  /**
   * Rows are looked up with x = degree - 2 and y = dimension - 2, 13 entries per row.
   */
  public static IntMatrix KNOT_ORDERS = new IntArray2D(13,
    38, 21, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
    38, 17, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
    23, 17, 14, 13, 12, 12, 12, 12, 12, 12, 12, 12, 12);
  public static IntMatrix KNOT_MULTIPLICITIES = new IntArray2D(13,
    5, 3, 2, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0,
    6, 4, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    3, 2, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0);

  /**
   * Returns the parameter of the current point.
   * @return the current parameter
   */
  double getParam();

  /**
   * Returns the parameter step that {@link #advance()} takes.
   * @return the step
   */
  double getStep();

  /**
   * Moves the current point and parameter one step forward.
   */
  void advance();

  /**
   * Returns the current point.
   * @return the point at {@link #getParam()}
   */
  default P getPoint() {
    return getControlPoint();
  }

  /**
   * Returns the spline implementation for the degree of the given knot vector.
   *
   * @param knots the knot vector
   * @param pts the control polygon
   * @param start the curve's start value
   * @param end the curve's end value
   * @return a new spline, or {@code null} if the degree is not in 2..14
   */
  public static <PT extends Coord,MPT extends HomogeneousPoint>
  CurveFactory<PT,MPT> create(KnotVector knots, ControlPolygon<PT,MPT,?,?,?> pts, double start, double end) {
    // Only degrees 2 through 14 have an implementation; others give null.
    switch (knots.getDegree()) {
      case 2:
        return new QuadraticBSpline<>(knots, pts, start, end);
      case 3:
        return new CubicBSpline<>(knots, pts, start, end);
      case 4:
        return new QuarticBSpline<>(knots, pts, start, end);
      case 5:
        return new QuinticBSpline<>(knots, pts, start, end);
      case 6:
        return new SexticBSpline<>(knots, pts, start, end);
      case 7:
        return new SplineDegree7<>(knots, pts, start, end);
      case 8:
        return new SplineDegree8<>(knots, pts, start, end);
      case 9:
        return new SplineDegree9<>(knots, pts, start, end);
      case 10:
        return new SplineDegree10<>(knots, pts, start, end);
      case 11:
        return new SplineDegree11<>(knots, pts, start, end);
      case 12:
        return new SplineDegree12<>(knots, pts, start, end);
      case 13:
        return new SplineDegree13<>(knots, pts, start, end);
      case 14:
        return new SplineDegree14<>(knots, pts, start, end);
    }
    return null;
  }

  /**
   * Creates a curve based on a function for points
   * @param factory the point factory (maps parameter values to points)
   * @param basisFactory the basis factory
   * @param start start parameter
   * @param end end parameter
   * @param points the points
   * @return a new object of type {@link CurveFactory}
  */
  public static <PT extends Coord,MPT extends HomogeneousPoint>
  CurveFactory<PT,MPT> create(DoubleFunction<PT> factory, BasisFactory<PT,MPT,?,?,?> basisFactory,
                                        double start, double end, Coord... points) {
    return create(factory, basisFactory, start, end, ListLike.of(points));
  }

  /**
   * Creates a curve based on a function for points. The spline implementation is chosen by
   * the number of points, other numbers fall back to {@link FunctionBasedCurve}.
   * @param factory the point factory (maps parameter values to points)
   * @param basisFactory the basis factory
   * @param start start parameter
   * @param end end parameter
   * @param differences the points, not empty
   * @return a new object of type {@link CurveFactory}
   */
  public static <PT extends Coord,MPT extends HomogeneousPoint>
  CurveFactory<PT,MPT> create(DoubleFunction<PT> factory, BasisFactory<PT,MPT,?,?,?> basisFactory,
                                        double start, double end, ListLike<? extends Coord> differences) {
    // An empty list would make size - 1 negative, so it is rejected here.
    if(differences.isEmpty()) {
      throw new IllegalArgumentException("differences must not be empty!");
    }
    // The spline type follows the point count minus one, e.g. 4 points give a cubic spline.
    switch (differences.size() - 1) {
      case 2:
        return new QuadraticBSpline<>(basisFactory, start, end, BaseCurve.toHomogeneous(basisFactory, differences));
      case 3:
        return new CubicBSpline<>(basisFactory, start, end, BaseCurve.toHomogeneous(basisFactory, differences));
      case 4:
        return new QuarticBSpline<>(basisFactory, start, end, BaseCurve.toHomogeneous(basisFactory, differences));
      case 5:
        return new QuinticBSpline<>(basisFactory, start, end, BaseCurve.toHomogeneous(basisFactory, differences));
      case 6:
        return new SexticBSpline<>(basisFactory, start, end, BaseCurve.toHomogeneous(basisFactory, differences));
      case 7:
        return new SplineDegree7<>(basisFactory, start, end, BaseCurve.toHomogeneous(basisFactory, differences));
      case 8:
        return new SplineDegree8<>(basisFactory, start, end, BaseCurve.toHomogeneous(basisFactory, differences));
      case 9:
        return new SplineDegree9<>(basisFactory, start, end, BaseCurve.toHomogeneous(basisFactory, differences));
      case 10:
        return new SplineDegree10<>(basisFactory, start, end, BaseCurve.toHomogeneous(basisFactory, differences));
      case 11:
        return new SplineDegree11<>(basisFactory, start, end, BaseCurve.toHomogeneous(basisFactory, differences));
      case 12:
        return new SplineDegree12<>(basisFactory, start, end, BaseCurve.toHomogeneous(basisFactory, differences));
      case 13:
        return new SplineDegree13<>(basisFactory, start, end, BaseCurve.toHomogeneous(basisFactory, differences));
      case 14:
        return new SplineDegree14<>(basisFactory, start, end, BaseCurve.toHomogeneous(basisFactory, differences));
    }
    // Counts outside 3..15 points fall back to the function based curve.
    return FunctionBasedCurve.create(factory, basisFactory, start, end, differences);
  }

  /**
   * Returns the spline for the knot vector if {@link #isAccuracyBelow(int, int, int)} holds
   * for its degree, the basis dimension and {@code knotNumber}.
   *
   * @param knots the knot vector
   * @param pts the control polygon
   * @param start the curve's start value
   * @param end the curve's end value
   * @param knotNumber the value to test against
   *
   * @return the required spline, or {@code null}
   */
  public static <PT extends Coord,MPT extends HomogeneousPoint>
  CurveFactory<PT,MPT> createIfAccuracy(KnotVector knots,
                                                  ControlPolygon<PT,MPT,?,?,?> pts, double start, double end, int knotNumber) {
    // Returns null when the test fails, as create does for unsupported degrees.
    return isAccuracyBelow(knots.getDegree(), pts.getBasis().getHomogeneousDimension(), knotNumber)
      ? create(knots, pts, start, end)
      : null;
  }


  /**
   * Looks up {@link #KNOT_ORDERS} for degree {@code degree} and dimension {@code distDegree}.
   * @param degree spline degree
   * @param distDegree dimension
   * @return the table value, or 16 outside the table
   */
  static int maxAccuracyOrder(int degree, int distDegree) {
    // Offset by 2 because the smallest supported degree and dimension is 2.
    int x = degree - 2;
    int y = distDegree - 2;
    if ((x >= 0) &&
      (x < KNOT_ORDERS.getXSize()) &&
      (y >= 0) &&
      (y < KNOT_ORDERS.getYSize())) {
      return KNOT_ORDERS.get(x, y);
    } else {
      // Out-of-table combinations get 16, so isAccuracyBelow holds for them only when test exceeds
      // 16.
      return 16;
    }
  }

  /**
   * Looks up {@link #KNOT_MULTIPLICITIES} for degree {@code degree} and dimension {@code distDegree}.
   * @param degree spline degree
   * @param distDegree dimension
   * @return the table value, or 0 outside the table
   */
  static int maxMultiplicity(int degree, int distDegree) {
    final int x = degree - 2;
    final int y = distDegree - 2;
    if ((x >= 0) &&
          (x < KNOT_MULTIPLICITIES.getXSize()) &&
          (y >= 0) &&
          (y < KNOT_MULTIPLICITIES.getYSize())) {
      return KNOT_MULTIPLICITIES.get(x, y);
    } else {
      // Out-of-table combinations get 0, so any positive test passes.
      return 0;
    }
  }

  /**
   * Tests the degree range and {@link #maxAccuracyOrder(int, int)}.
   * @param degree spline degree to be tested
   * @param distDegree dimension
   * @param test value to compare with
   * @return {@code true}, if the degree is in 2..14 and the table value is {@code < test}
   */
  static boolean isAccuracyBelow(int degree, int distDegree, int test) {
    // The degree range check keeps this in line with the degrees create(knots...) supports.
    return (degree >= 2) && (degree <= 14) &&
      maxAccuracyOrder(degree, distDegree) < test;
  }

  /**
   * Tests the degree range and {@link #maxAccuracyOrder(int, int)} for the dimension of a basis factory.
   * @param degree spline degree
   * @param distDegree basis factory
   * @param test value to compare with
   * @return {@code true}, if the degree is in 2..14 and the table value is {@code < test}
   */
  static boolean isAccuracyBelow(int degree, BasisFactory<?,?,?,?,?> distDegree, int test) {
    return isAccuracyBelow(degree, distDegree.getHomogeneousDimension(), test);
  }

  /**
   * Tests {@link #maxMultiplicity(int, int)}.
   * @param degree spline degree to be tested
   * @param distDegree dimension
   * @param test value to compare with
   * @return {@code true}, if the table value is {@code < test}
   */
  static boolean isMultiplicityBelow(int degree, int distDegree, int test) {
    // Unlike the accuracy test, no degree range is checked here.
    return maxMultiplicity(degree, distDegree) < test;
  }

  /**
   * Tests {@link #maxMultiplicity(int, int)} for the dimension of a basis factory.
   * @param degree spline degree
   * @param distDegree basis factory
   * @param test value to compare with
   * @return {@code true}, if the table value is {@code < test}
   */
  static boolean isMultiplicityBelow(int degree, BasisFactory<?,?,?,?,?> distDegree, int test) {
    return isMultiplicityBelow(degree, distDegree.getHomogeneousDimension(), test);
  }
}
