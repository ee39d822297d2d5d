package de.torrino.ac.database;

import unnamed.ElementAccess;
import unnamed.ListLike;

/**
 * Designs a style for a leader curve.
 */
public enum LeaderStyle {
  /**
   * The leader is invisible.
   */
  None,
  /**
   * The leader is curved.
   */
  Round,
  Angle,
  Flat;

  /**
   * List all possible values.
   */
  public static final ListLike<LeaderStyle> VALUE_LIST = ListLike.of(LeaderStyle.values());

  /**
   * Returns the leader style from a passed integer value.
   * @param i the integer value
   * @param defaultValue the default value, if {@code i} is not one of the possible values
   * @return the leader style for the integer value
   */
  public static LeaderStyle fromCode(int i, LeaderStyle defaultValue) {
    // Indexes VALUE_LIST in declaration order: 0 None, 1 Round, 2 Angle, 3 Flat. Other values give
    // the default.
    return ElementAccess.getOrDefault(VALUE_LIST, i, defaultValue);
  }
}
