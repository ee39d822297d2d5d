package de.torrino.ac.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Linear unit formats.
 */
public enum LinearUnitFormat {
  Scientific(1),		// Unit format for scientific units
  Decimal(2),			// Unit format for decimal units
  Engineering(3),		// Unit format for engineering units
  ArchitecturalStacked(4),	// Unit format for Architectural (stacked) units
  FractionalStacked(5),		// Unit format for fractional (stacked) units
  Architectural(6),		// Unit format for Architectural units
  Fractional(7),		// Unit format for fractional units
  WindowsDefault(8);		// Window desktop units format

  /**
   * The code for this unit format.
   */
  private final short code;

  /**
   * Constructor for a unit format
   * @param code the code for this format
   */
  LinearUnitFormat(int code) {
    // Stored as a short to match the Short keys of the lookup map; the int parameter lets the
    // constants be written as plain literals 1 to 8.
    this.code = (short) code;
  }

  /**
   * Returns the code for this unit format
   * @return the code for this unit format
   */
  public short getCode() {
    return this.code;
  }

  //region Caching

  /**
   * A cache of {@link LinearUnitFormat} objects by code
   */
  private static final Map<Short, LinearUnitFormat> byCode = new HashMap<>();
  static {
    // register all items of this enum in the cache
    for (LinearUnitFormat item: values()) {
      // Each code must be unique, or a later constant replaces an earlier one in the map. Keys are
      // boxed Shorts, so lookups must pass a short.
      byCode.put(item.getCode(), item);
    }
  }

  /**
   * Returns the {@link LinearUnitFormat} object for a code value, or {@code null}
   * if there is no such {@code LinearUnitFormat} for this code.
   * @param code the code value
   * @return the associated {@code LinearUnitFormat}
   */
  public static LinearUnitFormat fromCode(short code) {
    // Code 0 or anything above 8 has no entry and yields null.
    return byCode.get(code);
  }

  //endregion

  /**
   * Returns the enum object for the passed code value.
   * If the code value is unknown, a default object will be returned.
   * @param code the code value
   * @param defaultValue the default value
   * @return the enum object for a code value, or default if that can not be determined.
   */
  public static LinearUnitFormat fromCodeOrDefault (short code, LinearUnitFormat defaultValue) {
    LinearUnitFormat lufo = LinearUnitFormat.fromCode(code);
    return lufo != null ? lufo : defaultValue;
  }

  /**
   * The default linear unit format.
   */
  public static final LinearUnitFormat DEFAULT = Decimal;
}
