package unnamed;

import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;

import java.io.Serializable;

/**
 * Sample settings. If accuracy is {@code null}, point based sampling
 * is used and {@link #pointsPerSegment} is relevant.
 *
 */
public final class SampleSettings implements Serializable {
  /**
   * The configured knot accuracy is clamped to at least 2, so this tolerance is at most 0.5; e.g.
   * 1024 gives 1/1024.
   */
  public final static Tolerance defaultAccuracy = Tolerance.of(
    1.0 / Math.max(ImageUtils.getIntProperty("nurbs.knot.accuracy", 1024), 2));

  /**
   * Never below 1e-12 whatever is configured.
   */
  final static Tolerance fallbackAccuracy = Tolerance.of(Math.max(1e-12, ImageUtils.getDoubleProperty("nurbs.fallback.accuracy", Math.pow(2.0, -16.0))));

  public static final SampleSettings DEFAULT = new SampleSettings(1);
  public static final SampleSettings EIGHT_POINTS = new SampleSettings(8);

  private final int pointsPerSegment;
  private final Tolerance accuracy, absoluteAccuracy;

  private SampleSettings(int points, Tolerance accuracy, Tolerance absoluteAccuracy)  {
    // Point based settings (null accuracy) need a positive point count; accuracy based ones ignore
    // it.
    if(accuracy == null && points <= 0) {
      throw new IllegalArgumentException("pointPerSegment has to be a positive number!");
    }
    this.pointsPerSegment = points;
    this.accuracy = accuracy;
    this.absoluteAccuracy = absoluteAccuracy;
  }

  /** Creates a point-based sample settings object.
   * @param points points per segment
   */
  public SampleSettings(int points) {
    // Absolute accuracy is 1/points but never below 0.125, e.g. 4 points give 0.25, 16 points give
    // 0.125.
    this(points, null, Tolerance.of(Math.max(0.125, 1.0 / points)));
  }
  /** Creates a SampleSettings, relative and absolute accuracy
   * @param accuracy relative accuracy
   * @param absoluteAccuracy absolute accuracy
   */
  public SampleSettings(Tolerance accuracy, Tolerance absoluteAccuracy) {
    // Point count 0 is allowed only because accuracy is expected to be non-null here.
    this(0, accuracy, absoluteAccuracy);
  }
  /**
   * Creates a new Sample settings object.
   * @param accuracy the relative sampling accuracy
   * @see #defaultAccuracy
   */
  public SampleSettings(Tolerance accuracy) {
    this(0, accuracy, defaultAccuracy);
  }

  /**
   * Returns, whether this settings object is point based, i.e, {@link #getAccuracy}
   * returns {@code null} and {@link #getPointsPerSegment()} is relevant.
   * @return {@code true}, if so
   */
  public boolean isPointBased() {
    return accuracy == null;
  }

  public int getPointsPerSegment() {
    return pointsPerSegment;
  }

  public Tolerance getAccuracy() {
    return accuracy;
  }

  public Tolerance getAbsoluteAccuracy() {
    return absoluteAccuracy;
  }

  /**
   * Applies {@link #accuracy} to the given value, or {@code otherwise} if {@link #accuracy} is {@code null}.
   * @param start value
   * @param otherwise fallback tolerance
   * @return value
   */
  public double evaluate(double start, Tolerance otherwise) {
    // With point based settings this uses the fallback tolerance.
    return Lists.nonNullOr(accuracy, otherwise).apply(start);
  }
  /**
   * Applies {@link #accuracy} to the given value, or {@link #fallbackAccuracy} if {@link #accuracy} is {@code null}.
   * @param start value
   * @return value
   */
  public double evaluate(double start) {
    return evaluate(start, fallbackAccuracy);
  }

  /**
   * Creates settings from a mode: {@code 0} gives {@code null}, positive values are points per segment,
   * negative values a relative accuracy of {@code 10^mode}.
   * @param mode the mode
   * @return settings, or {@code null}
   */
  public static SampleSettings fromInt(int mode) {
    if (mode == 0) return null;

    if (mode > 0) {
      return new SampleSettings(mode);
    }

    // Relative accuracies below 10^-14 only log a warning and are still used.
    if (mode < -14) {
      Debug.warn("Using a user-defined relative accuracy of 10^(%0) might lead to stability problems!", mode);
    }

    // Example: mode -3 gives a relative accuracy of 10^-3.
    return new SampleSettings(Tolerance.of(Math.pow(10.0, mode)));
  }
}
