package de.torrino.ac.database;

import java.util.Objects;

/**
 * A line type prepared for drawing at a given precision: its pattern, and how the pattern is laid
 * along a line of a given length.
 */
public final class LineTypeDefinition {
  private final LineTypeRef pattern;
  private final double tolerance;

  /**
   * Creates the definition.
   *
   * @param pattern   the line type
   * @param tolerance the smallest length that is still visible; shorter patterns are drawn solid
   */
  public LineTypeDefinition(final LineTypeRef pattern, final double tolerance) {
    this.pattern = pattern;
    this.tolerance = tolerance;
  }

  /** Returns the name of the line type. */
  public String getName() {
    return pattern.getName();
  }

  /** Returns the length of one repetition of the pattern. */
  public double getPatternLength() {
    return pattern.getPatternLength();
  }

  /**
   * Tells whether lines are drawn solid: the line type has no dashes, or its pattern is too short
   * to be seen.
   */
  public boolean isSolid() {
    // With a tolerance of 0.5, a pattern 0.4 long is drawn solid.
    return !pattern.hasPattern() || pattern.getPatternLength() <= tolerance;
  }

  /**
   * Lays the pattern along a line. A pattern that would repeat more often than allowed is not
   * repeated; on a closed line the pattern is stretched so a whole number of repetitions fits.
   * Each call of {@link LoopSettings#getSpec()} gives the next dash or gap, with its shape.
   *
   * @param length         the length of the line
   * @param closed         whether the line is a closed loop
   * @param maxRepetitions the most repetitions that are drawn
   * @return how the pattern repeats
   */
  public LoopSettings fit(final double length, final boolean closed, final int maxRepetitions) {
    final double patternLength = getPatternLength();
    // isSolid is tested first, so the division only happens for a visible pattern. With a length
    // of 100, a pattern of 2 and a maximum of 40, the 50 repetitions are too many and the pattern
    // does not repeat.
    final boolean repeating = !isSolid() && length / patternLength <= maxRepetitions;
    // A closed line gets a whole number of repetitions: length 10 with pattern 3 rounds to 3,
    // giving an interval of 3.33. Max(1, …) keeps short loops at one: length 1 with pattern 3
    // rounds to 0, giving an interval of 1.
    final double interval = repeating && closed
        ? length / Math.max(1, Math.round(length / patternLength))
        : patternLength;
    final LineTypeRef.ShapeRef[] elements = pattern.getShapes();
    return new LoopSettings() {
      // Each LoopSettings has its own counter, so separate fits do not share their position.
      private int next;

      @Override
      public boolean isRepeating() {
        return repeating;
      }

      @Override
      public RepetitionSpec getSpec() {
        // The modulo cycles through the elements endlessly.
        final LineTypeRef.ShapeRef element = elements[next++ % elements.length];
        // The element's length is scaled by interval / patternLength; the factor is 1 unless the
        // pattern is stretched for a closed line.
        return new RepetitionSpec(element.getLength() * interval / patternLength, element.getShape());
      }
    };
  }

  @Override
  public boolean equals(final Object o) {
    // The tolerance is compared exactly, which matches the hash code built from the same two
    // fields.
    return o instanceof LineTypeDefinition
        && ((LineTypeDefinition) o).pattern.equals(pattern)
        && ((LineTypeDefinition) o).tolerance == tolerance;
  }

  @Override
  public int hashCode() {
    return Objects.hash(pattern, tolerance);
  }
}
