package de.torrino.acis;

/**
 * ACIS related exception.
 */
public class AcisException extends AcisException2 {
  /**
   * Message only; no cause is attached.
   */
  public AcisException(String message) {
    super(message);
  }
}
