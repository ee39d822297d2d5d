/*
 * Two save modes; fromCode looks a short code up by declaration order in the cached VALUES,
 * passing a default.
 */
package de.torrino.ac.database;

import unnamed.ElementAccess;

/**
 * Save mode.
 */
public enum SaveMode {
  Discard, Save;

  private static final SaveMode[] VALUES = SaveMode.values();

  public static SaveMode fromCode(short code, SaveMode defaultMode) {
    return ElementAccess.getOrDefault(VALUES, code, defaultMode);
  }
}
