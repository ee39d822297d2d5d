package unnamed;

/**
 * Toggle states; fromCode looks the code up in the cached values() array, with defaultValue as
 * fallback.
 */
public enum ToggleState {
  Inherit,
  Set,
  Disable,
  Enable;

  private static final ToggleState[] VALUES = values();

  public static ToggleState fromCode(int code, ToggleState defaultValue) {
    return ElementAccess.getOrDefault(VALUES, code, defaultValue);
  }
}
