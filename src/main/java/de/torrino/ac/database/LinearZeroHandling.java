package de.torrino.ac.database;

import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.Objects;

import unnamed.ElementAccess;

/**
 * Linear unit zero suppression flags.
 */
public final class LinearZeroHandling {

  /**
   * The cache of {@code LinearZeroHandling} values
   */
  private static final LinearZeroHandling[] CACHE;

  static {
    // Initialize the cache
    CACHE = new LinearZeroHandling[16];
    // Sixteen entries cover every 4-bit code: bits 0-1 pick the feet/inches suppression and bits
    // 2-3 go to the decimal flags.
    for (int i = 0; i < CACHE.length; i++) {
      CACHE[i] = new LinearZeroHandling(i);
    }
  }

  /**
   * The linear zero handling value for code 0.
   */
  public final static LinearZeroHandling ZERO = CACHE[0];

  /**
   * The feet and inches zero suppression.
   */
  private final ZeroSuppression suppression;

  /**
   * The decimal zero suppression flags.
   */
  private final Iterables<de.torrino.ac.database.ZeroSuppression> precision;

  /**
   * Initializes the flags holder
   * @param value the flags value
   */
  private LinearZeroHandling(int value) {
    // The ordinal is the code, so reordering ZeroSuppression changes decoding. For example, value
    // 6 gives 6 & 3 = 2, which is IncludeZeroFeetSuppressZeroInches, and passes 6 >>> 2 = 1 to the
    // decimal flags.
    suppression = ZeroSuppression.values()[value & 0x0003];
    precision = de.torrino.ac.database.ZeroSuppression.fromValue(value >>> 2);
  }

  short toCode() {
    // Reassembles the code the constructor split: the ordinal in bits 0-1, the decimal flag bits
    // shifted into bit 2 upward.
    return (short)(suppression.ordinal() | (precision.getMask().getValue() << 2));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    LinearZeroHandling that = (LinearZeroHandling) o;
    return suppression == that.suppression &&
        precision.equals(that.precision);
  }

  @Override
  public int hashCode() {
    return Objects.hash(suppression, precision);
  }

  public static LinearZeroHandling fromCode(int value) {
    // Returns the shared cached instance, so equal codes give the same object.
    return ElementAccess.getOrNull(CACHE, value);
  }

  public static LinearZeroHandling fromCodeOrDefault(int value, LinearZeroHandling fallback) {
    LinearZeroHandling result = fromCode(value);
    if (result == null) {
      Debug.warn("Unknown LinearZeroHandling value %0!", value);
      return fallback;
    } else {
      return result;
    }
  }

  /**
   * Declaration order is the bit mapping used by the constructor above.
   */
  public enum ZeroSuppression {
    /**
     * Suppresses zero feet and zero inches
     */
    SuppressZeroFeetAndInches(true, true),

    /**
     * Includes both zero feet and zero inches
     */
    IncludeZeroFeetAndInches(false, false),

    /**
     * Includes zero feet, but suppresses zero inches
     */
    IncludeZeroFeetSuppressZeroInches(false, true),

    /**
     * Includes zero inches, suppresses zero feet
     */
    IncludeZeroInchesSuppressZeroFeet(true, false);

    /**
     * Whether zero feet are suppressed
     */
    private final boolean suppressFeet;

    /**
     * Whether zero inches are suppressed
     */
    private final boolean suppressInches;

    /**
     * Initializes the flag
     */
    ZeroSuppression(boolean suppressFeet, boolean suppressInches) {
      this.suppressFeet = suppressFeet;
      this.suppressInches = suppressInches;
    }
  }

}
