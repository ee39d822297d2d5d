package de.torrino.acis;

import unnamed.Range;

/**
 * A range of continuous numbers with support for ACIS {@code .sat} items.
 *
 */
public class Interval extends Range {
  /**
   * The tags used for the infinity marker: {@code I} for infinite, {@code F} for finite.
   */
  public static final BooleanFormat tagPair = new BooleanTag( "I", "F");

  /**
   * Creates an interval with the given bounds.
   *
   * @param lower lower bound
   * @param upper upper bound
   */
  public Interval(double lower, double upper) {
    super(lower,upper);
  }

  /**
   * Creates a new interval instance by reading values from a file.
   * Bounds which are not marked as finite are infinite.
   *
   * @param reader a reader to read the values
   */
  public Interval(AcisTokenInput reader) throws AcisException, AcisParseException, LocalizedAcisException {
    // The true tag "F" means finite. Java evaluates arguments left to right, so the lower flag and
    // value are read before the upper ones. A false flag reads no number, and that bound becomes
    // infinite.
    this(
      reader.readBoolean(tagPair) ? reader.readDouble() : Double.NEGATIVE_INFINITY,
      reader.readBoolean(tagPair) ? reader.readDouble() : Double.POSITIVE_INFINITY
    );
  }

  /**
   * Writes an interval.
   *
   * @param out a stream to write the number range to
   * @param r the number range to write
   */
  public static void writeInterval(AcisWriter out, unnamed.RealInterval r) {
    // Mirrors the reading constructor: a false flag marks an infinite bound and no value follows
    // it. A finite bound gets a true flag followed by its value.
    if (r.isLowerInfinite()) {
      out.writeFlag(tagPair, false);
    } else {
      out.writeFlag(tagPair, true); out.writeDouble(r.getLowerBound());
    }
    if (r.isUpperInfinite()) {
      out.writeFlag(tagPair, false);
    } else {
      out.writeFlag(tagPair, true); out.writeDouble(r.getUpperBound());
    }
  }

}
