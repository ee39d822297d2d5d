package de.torrino.ac.database;

import unnamed.TransformedShape;

/**
 * This interface describes the contract of repeat objects.
 * <br>If {@link #isRepeating()} returns {@code true},
 * {@link #getSpec()} returns the repetition specs.
 */
public interface LoopSettings {
  /** Maximum repetitions, configurable by the property {@code ltype.maxrepetitions}. */
  public static final int MAX_REPETITIONS = de.torrino.util.ImageUtils.getIntProperty("ltype.maxrepetitions", 2000);

  /**
   * @return {@code true} if this object is in “repetition mode”
   */
  boolean isRepeating();

  /**
   * Get the repetition specification.
   * @return specification object of repetitions.
   */
  RepetitionSpec getSpec();

  /**
   * Immutable specification of repetitions. Stores interval as well as an optional limiting shape.
   */
  public static class RepetitionSpec {
    /** spacing of repetitions */
    private final double interval;
    /** optional limit */
    private final TransformedShape<?> limit;

    /**
     * With no limit, getLimit returns null.
     */
    public RepetitionSpec(final double interval) {
      this(interval, null);
    }

    public RepetitionSpec(final double interval, final TransformedShape<?> limit) {
      this.interval = interval;
      this.limit = limit;
    }

    public double getInterval() {
      return interval;
    }

    public TransformedShape<?> getLimit() {
      return limit;
    }
  }
}
