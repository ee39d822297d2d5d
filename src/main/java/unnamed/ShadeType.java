package unnamed;

/**
 * Shade types; fromCode looks the code up in the cached values() array, with defaultValue as
 * fallback.
 */
public enum ShadeType {
  Invisible,
  Visible,
  Phong,
  Gooch;

  private static final ShadeType[] VALUES = values();

  public static ShadeType fromCode(int code, ShadeType defaultValue) {
    return ElementAccess.getOrDefault(VALUES, code, defaultValue);
  }
}
