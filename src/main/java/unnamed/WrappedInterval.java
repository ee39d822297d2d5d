package unnamed;

/**
 * A closed interval with an optional period, e.g. the parameter domain of a curve.
 */
public class WrappedInterval implements PeriodicInterval, MeasuredInterval {

  private final double lower;
  private final double upper;
  private final double period;

  /**
   * Creates a periodic interval.
   *
   * @param lower lower bound
   * @param upper upper bound
   * @param period the period of the parameters
   */
  public WrappedInterval(double lower, double upper, double period) {
    this.lower = lower;
    this.upper = upper;
    this.period = period;
  }

  /**
   * Creates a periodic interval with the bounds of a given range.
   *
   * @param range the bounds
   * @param period the period of the parameters
   */
  public WrappedInterval(RealInterval range, double period) {
    this(range.getLowerBound(), range.getUpperBound(), period);
  }

  /**
   * Creates a non-periodic interval with the bounds of a given range.
   *
   * @param range the bounds
   */
  public WrappedInterval(RealInterval range) {
    // A NaN period marks the interval as not periodic.
    this(range, Double.NaN);
  }

  @Override
  public double getLowerBound() {
    return lower;
  }

  @Override
  public double getUpperBound() {
    return upper;
  }

  @Override
  public double period() {
    return period;
  }

  @Override
  public boolean isFinite2() {
    return isFinite();
  }

  @Override
  public double length2() {
    return length();
  }

  @Override
  public boolean equals(Object obj) {
    // Double.compare counts two NaN periods as equal. Against an interval that is not a
    // PeriodicInterval, only the bounds are compared.
    return RealInterval.equalsInterval(this, obj) && (!(obj instanceof PeriodicInterval)
        || Double.compare(period, ((PeriodicInterval) obj).period()) == 0);
  }

  @Override
  public int hashCode() {
    // The period is left out, which still gives equal intervals equal hashes.
    return RealInterval.hashInterval(this);
  }

  @Override
  public String toString() {
    return isPeriodic()
        ? RealInterval.formatInterval(this) + " period " + period
        : RealInterval.formatInterval(this);
  }
}
