package unnamed;

/**
 * Shading modes; fromCode looks the code up in the cached values() array, with defaultValue as
 * fallback.
 */
public enum ShadingMode {
  None,
  PerFace,
  PerVertex,
  PerPixel;

  private static final ShadingMode[] VALUES = values();

  public static ShadingMode fromCode(int code, ShadingMode defaultValue) {
    return ElementAccess.getOrDefault(VALUES, code, defaultValue);
  }
}
