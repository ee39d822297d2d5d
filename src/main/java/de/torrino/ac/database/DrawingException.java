package de.torrino.ac.database;

import de.torrino.cad.DocumentException;

/**
 * Exception for drawing errors.
 */
public class DrawingException extends DocumentException {

  public DrawingException() {
    // The constructors without a message key use err!Drawing.
    super("err!Drawing");
  }

  public DrawingException(Throwable cause) {
    super(cause, "err!Drawing");
  }

  /** Creates an exception with a message key and its arguments. */
  public DrawingException(String messageKey, Object... args) {
    super(messageKey, args);
  }
}
