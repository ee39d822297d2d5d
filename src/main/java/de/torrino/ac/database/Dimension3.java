package de.torrino.ac.database;

import unnamed.ElementAccess;

/**
 * DataValue writes the ordinal as group 94 and reads it back by index, so the order of the
 * constants must stay fixed.
 */
public enum Dimension3 {
  None,
  Distance,
  Angle,
  Area,
  Volume,
  ;

  public static Dimension3 fromIndex(int ordinal) {
    return ElementAccess.getOrNull(values, ordinal);
  }

  public static Dimension3 fromIndexOrDefault(int ordinal, Dimension3 defaultDimension) {
    return ElementAccess.getOrDefault(values, ordinal, defaultDimension);
  }

  private static final Dimension3[] values = values();
}
