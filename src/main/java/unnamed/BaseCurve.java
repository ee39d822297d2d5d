package unnamed;

/**
 * Curve stepped by differences: {@code controlPoints} holds the point at {@code tStart} followed
 * by its backward differences of step {@code deltaT}, and {@link #advance()} moves all of them one
 * step forward by adding each difference to the one below it.
 *
 * @param <P> point type
 * @param <MP> homogeneous point type
 */
public abstract class BaseCurve<P extends Coord, MP extends HomogeneousPoint> implements CurveFactory<P, MP> {
  protected final BasisFactory<P, MP, ?, ?, ?> basis;
  protected final double tStart;
  protected final double deltaT;
  protected final ListLike<MP> controlPoints;
  private final MP[] current;
  private double param;

  protected BaseCurve(BasisFactory<P, MP, ?, ?, ?> basis, double tStart, double deltaT, ListLike<MP> controlPoints) {
    this.basis = basis;
    this.tStart = tStart;
    this.deltaT = deltaT;
    this.controlPoints = controlPoints;
    // Sized like controlPoints; the reset() call below fills it, so a new curve starts at tStart.
    this.current = basis.newInitializedMutablePointArray(controlPoints.size());
    reset();
  }

  protected BaseCurve(BasisFactory<P, MP, ?, ?, ?> basis, double tStart, double deltaT, Coord... differences) {
    this(basis, tStart, deltaT, toHomogeneous(basis, ListLike.of(differences)));
  }

  /**
   * Converts points to the homogeneous points of a basis.
   * @param basis the basis factory
   * @param points the points
   * @return new homogeneous points, one per point
   */
  public static <PT extends Coord, MPT extends HomogeneousPoint> ListLike<MPT> toHomogeneous(
      BasisFactory<PT, MPT, ?, ?, ?> basis, ListLike<? extends Coord> points) {
    final MPT[] result = basis.newMutablePointArray(points.size());
    for (int i = 0; i < result.length; i++) {
      result[i] = basis.toMutablePoint(points.get(i));
    }
    return ListLike.of(result);
  }

  @Override
  public BasisFactory<P, MP, ?, ?, ?> getBasis() {
    return basis;
  }

  /** The degree is the number of differences held. */
  @Override
  public int getDegree() {
    // For example, a point and three differences are 4 entries and degree 3.
    return controlPoints.size() - 1;
  }

  @Override
  public double getStart() {
    return tStart;
  }

  /** The end of the first step. */
  @Override
  public double getEnd() {
    // Only the first step; param passes it after one advance().
    return tStart + deltaT;
  }

  @Override
  public MP getKnotVector() {
    // Always the same object, which reset() overwrites in place; copy it to keep a value.
    return current[0];
  }

  /** Goes back to the point at {@link #getStart()}. */
  @Override
  public void reset() {
    for (int i = 0; i < current.length; i++) {
      // Copies into current, so controlPoints stay unchanged and reset() can replay from the
      // start.
      current[i].copyFrom(controlPoints.get(i));
    }
    param = tStart;
  }

  @Override
  public double getParam() {
    return param;
  }

  @Override
  public double getStep() {
    return deltaT;
  }

  /** The highest difference stays; each lower one adds the next higher, already moved one. */
  @Override
  public void advance() {
    // Top-down order matters. For t² at t = 0 with step 1, the entries 0, -1, 2 become 1, 1, 2,
    // then 4, 3, 2.
    for (int i = current.length - 2; i >= 0; i--) {
      basis.addMutablePoint(current[i], current[i + 1]);
    }
    // Summed step by step, so after n steps param may drift slightly from tStart + n * deltaT.
    param += deltaT;
  }
}
