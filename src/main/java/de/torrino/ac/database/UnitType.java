/*
 * Lists the unit kinds a value can carry, looked up by position in a cached values array, with
 * null or a caller default as fallbacks.
 */
package de.torrino.ac.database;

import unnamed.ElementAccess;

public enum UnitType {
  None,
  Distance,
  Angle,
  Area,
  Volume,
  ;

  public static UnitType fromIndex(int ordinal) {
    return ElementAccess.getOrNull(values, ordinal);
  }

  public static UnitType fromIndexOrDefault(int ordinal, UnitType defaultDimension) {
    return ElementAccess.getOrDefault(values, ordinal, defaultDimension);
  }

  private static final UnitType[] values = values();
}
