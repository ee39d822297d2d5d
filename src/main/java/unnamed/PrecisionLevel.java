package unnamed;

/**
 * Precision levels; fromCode looks the code up in the cached values() array, with defaultValue as
 * fallback.
 */
public enum PrecisionLevel {
  None,
  Low,
  Medium,
  High;

  private static final PrecisionLevel[] VALUES = values();

  public static PrecisionLevel fromCode(int code, PrecisionLevel defaultValue) {
    return ElementAccess.getOrDefault(VALUES, code, defaultValue);
  }
}
