/*
 * Plain outcome constants for a load, with Unknown declared first.
 */
package de.torrino.cad;

/**
 * Load status.
 */
public enum LoadStatus {
  Unknown,
  Okay,
  SizeMismatch,
  LocationUnknown,
  UnsupportedFormat
}
