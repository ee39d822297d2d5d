/*
 * Lists four shadow behaviours in a fixed ordinal order; fromIndex looks the index up in that
 * order through ElementAccess.getOrDefault, with def as the fallback.
 */
package de.torrino.ac.database;

import unnamed.ElementAccess;

public enum ShadowMode {
  CastsAndReceivesShadows,
  CastsShadows,
  ReceivesShadows,
  IgnoresShadows;

  private static final ShadowMode[] VALUES = values();

  public static ShadowMode fromIndex(int index, ShadowMode def) {
    return ElementAccess.getOrDefault(VALUES, index, def);
  }
}
