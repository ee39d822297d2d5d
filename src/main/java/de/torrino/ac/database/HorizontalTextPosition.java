package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import unnamed.ElementAccess;

/*
HORIZONTAL DIMENSION TEXT POSITION:
	Horizontal text justification type
Enumeration constants:

    0 = Center text (default)
    1 = Left side of dimension line
    2 = Right side of dimension line
    3 = Over first extension line
    4 = Over second extension line
 */

/**
 * Enum for justifying dimension text horizontally.
 */
public enum HorizontalTextPosition {
  /**
   * The ordinal is the code from the table above, 0 to 4, so reordering changes decoding.
   */
  AboveLineCentered,    // Center text (default).
  AboveLineNext1,       // Position at extension line 1.
  AboveLineNext2,       // Position at extension line 2.
  AboveCentered1,       // Over extension line 1.
  AboveCentered2        // Over extension line 2.
  ;

  /**
   * Returns the {@link HorizontalTextPosition} for an integer code.
   * @param code the integer code
   * @return the associated {@code HorizontalTextPosition}, or {@code null} if code is not valid
   */
  public static HorizontalTextPosition fromCode(int code) {
    // values() builds a new array on every call.
    return ElementAccess.getOrNull(values(), code);
  }

  /**
   * Returns the {@link HorizontalTextPosition} for an integer code.
   * If the code is not valid, a default will be returned.
   * @param code the integer code
   * @param defaultValue the default to return if code is not valid
   * @return the associated {@code HorizontalTextPosition}, or the default value if code is not valid
   */
  public static HorizontalTextPosition fromCodeOrDefault(int code, HorizontalTextPosition defaultValue) {
    HorizontalTextPosition value = fromCode(code);
    if (value == null) {
      // Unknown codes are logged and then replaced by the default, so callers never see null.
      Debug.warn("Unknown enum value for HorizontalDimensionTextPosition : %0!", code);
      return defaultValue;
    } else {
      return value;
    }
  }

  /**
   * Default value for this enum.
   */
  public static final HorizontalTextPosition DEFAULT = AboveLineCentered;
}
