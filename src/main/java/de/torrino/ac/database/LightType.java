package de.torrino.ac.database;

/**
 * The kinds of lights; the code is the one stored in drawings (group 70 of LIGHT).
 */
public enum LightType {
  /** Parallel light from far away, like the sun. */
  Distant(1),
  /** Light from one point into all directions. */
  Point(2),
  /** Light from one point into a cone. */
  Spot(3);

  /**
   * Codes start at 1, so they differ from the ordinals.
   */
  private final int code;

  LightType(final int code) {
    this.code = code;
  }

  /** Returns the code stored in drawings. */
  public int getCode() {
    return code;
  }

  /**
   * Returns the type of the code, or the fallback for unknown codes.
   */
  public static LightType fromCodeOrDefault(final int code, final LightType fallback) {
    for (final LightType type : values()) {
      if (type.code == code) {
        return type;
      }
    }
    // Codes such as 0 or 4 give the fallback.
    return fallback;
  }
}
