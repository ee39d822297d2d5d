/*
 * Maps a short code by ordinal: 0 is Top, 1 is Middle, 2 is Bottom. Codes outside that range yield
 * the fallback.
 */
package de.torrino.ac.database;

import unnamed.ElementAccess;

/**
 * Text vertical alignment type.
 */
public enum TextVerticalAlignment {
  Top,
  Middle,
  Bottom;

  public static TextVerticalAlignment fromCode(short code, TextVerticalAlignment fallback) {
    return ElementAccess.getOrDefault(VALUES, code, fallback);
  }

  private final static TextVerticalAlignment[] VALUES = TextVerticalAlignment.values();

}
