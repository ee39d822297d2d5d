package de.torrino.ac.database;

import unnamed.ElementAccess;

/**
 * An enum for defining which side of a dimension line an optional
 * reference point is on.
 */
public enum Side {
  /**
   * The reference point is on the left of the first extension line.
   */
  Left,
  /**
   * The reference point is close to the dimension line.
   */
  Top,
  /**
   * The reference point is on the right of the second extension line.
   */
  Right;

  private final static Side[] VALUES = Side.values();

  /**
   * Returns the side given by a code.
   * @param code the code, between 0 and 2
   * @return the identified {@link Side}, or {@link #Left} for an unknown code
   */
  public static Side fromCode(int code) {
    // The code is the ordinal: 0 Left, 1 Top, 2 Right. Any other code yields Left, just like code
    // 0.
    return ElementAccess.getOrDefault(VALUES, code, Left);
  }
}
