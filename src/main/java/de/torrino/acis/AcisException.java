package de.torrino.acis;

/**
 * ACIS related exception.
 */
public class AcisException extends AcisExceptionBase {
  /**
   * Message only; no cause is attached.
   */
  public AcisException(String message) {
    super(message);
  }

  /**
   * Message and cause.
   */
  public AcisException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * No message; subclasses may compute it.
   */
  protected AcisException() {
  }
}
