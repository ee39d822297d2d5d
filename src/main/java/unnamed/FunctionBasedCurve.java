package unnamed;

import java.util.function.DoubleFunction;

/**
 * Curve whose points come from a parameter function; derivative, second derivative, integral and
 * bounds are not provided and always return null.
 */
public class FunctionBasedCurve<P extends Coord,MP extends HomogeneousPoint> extends BaseCurve<P,MP> {
  private final DoubleFunction<P> pointFactory;

  public FunctionBasedCurve(DoubleFunction<P> factory, BasisFactory<P,MP,?,?,?> basisFactory,
                            double start, double end, Coord... differences) {
    super(basisFactory, start, end, differences);
    pointFactory = factory;
  }

  public FunctionBasedCurve(DoubleFunction<P> factory, BasisFactory<P,MP,?,?,?>basisFactory,
                            double start, double end, ListLike<MP> differences) {
    super(basisFactory, start, end, differences);
    pointFactory = factory;
  }

  /**
   * Creates a function based curve, converting the given points with the basis factory.
   *
   * @param factory the point factory (maps parameter values to points)
   * @param basisFactory the basis factory
   * @param start start parameter
   * @param end end parameter
   * @param differences the points
   * @return a new object of type {@link FunctionBasedCurve}
  */
  public static <PT extends Coord,MPT extends HomogeneousPoint>
  FunctionBasedCurve<PT,MPT> create(DoubleFunction<PT> factory, BasisFactory<PT,MPT,?,?,?> basisFactory,
                                    double start, double end, ListLike<? extends Coord> differences) {
    // The given points are first converted to homogeneous form with the basis factory, then passed
    // on.
    return new FunctionBasedCurve<>(factory, basisFactory, start, end, toHomogeneous(basisFactory, differences));
  }

  @Override
  public Curve<P,MP> getDerivative() {
    // Callers of any of these four methods must handle a null result.
    return null;
  }

  @Override
  public Curve<P,MP> getSecondDerivative() {
    return null;
  }

  @Override
  public Curve<P,MP> getIntegral() {
    return null;
  }

  @Override
  public Curve<P,MP> getBounds() {
    return null;
  }
}
