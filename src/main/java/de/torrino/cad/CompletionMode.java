package de.torrino.cad;

/**
 * Completion mode.
 */
public enum CompletionMode {
  /**
   * Don't complete.
   */
  Ignore,
  /**
   * Complete only the start.
   */
  OnlyStart,
  /**
   * Complete fully.
   */
  Complete;
}
