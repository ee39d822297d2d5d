/*
 * Maps an integer code by ordinal: 0 is Horizontal, 1 is Diagonal, 2 is NotStacked. Any other code
 * yields the fallback.
 */
package de.torrino.ac.database;

import unnamed.ElementAccess;

public enum FractionStacking {
  Horizontal,
  Diagonal,
  NotStacked;

  public static FractionStacking fromCode(int code, FractionStacking fallback) {
    return ElementAccess.getOrDefault(VALUES, code, fallback);
  }

  private final static FractionStacking[] VALUES = FractionStacking.values();
}
