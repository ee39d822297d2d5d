/*
 * Color source options; fromCode looks the code up in the cached values() array, with defaultValue
 * as its fallback.
 */
package unnamed;

public enum ColorSource {
  NoColor,
  ObjectColor,
  BackgroundColor,
  CustomColor,
  MonoColor,
  Tinted,
  Desaturated;

  private static final ColorSource[] VALUES = values();

  public static ColorSource fromCode(int code, ColorSource defaultValue) {
    return ElementAccess.getOrDefault(VALUES, code, defaultValue);
  }
}
