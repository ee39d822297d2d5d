package de.torrino.acis;

/**
 * A token input that can print its remaining tokens for debugging.
 */
public interface TraceTokenInput extends AcisTokenInput {

  /**
   * Whether documents dump their input before reading, switched on by the system property
   * {@code acis.trace}.
   */
  boolean traceEnabled = Boolean.getBoolean("acis.trace");

  /**
   * Prints the remaining tokens without consuming them.
   *
   * @throws AcisException if the tokens cannot be decoded
   */
  void dumpTokens() throws AcisException;
}
