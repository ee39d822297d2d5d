package unnamed;

/**
 * A parameter interval that may repeat with a period, as the domain of a closed curve.
 */
public interface PeriodicInterval extends RealInterval {

  /**
   * An interval holding no parameters.
   */
  PeriodicInterval EMPTY = new WrappedInterval(Double.NaN, Double.NaN, Double.NaN);

  /**
   * Get the period after which parameters repeat.
   *
   * @return the period, {@code NaN} if the interval is not periodic
   */
  double period();

  /**
   * Whether the interval repeats with a period.
   *
   * @return {@code true} if a period is set
   */
  default boolean isPeriodic() {
    // A NaN period marks a non-periodic interval, so EMPTY, whose period is NaN, is not periodic.
    return !Double.isNaN(period());
  }

  /**
   * Whether the interval covers a whole period, so its ends meet.
   *
   * @return {@code true} for a periodic interval at least one period long
   */
  default boolean wrapsAround() {
    // With period 6, an interval of length 6 or more wraps around and one of length 5 does not. A
    // NaN period never wraps.
    return isPeriodic() && length() >= period();
  }
}
