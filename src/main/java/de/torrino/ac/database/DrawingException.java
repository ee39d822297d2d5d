package de.torrino.ac.database;

import de.torrino.cad.DocumentException;

/**
 * Exception for drawing errors.
 */
public class DrawingException extends DocumentException {

  public DrawingException() {
    // Both constructors use the message key err!Drawing.
    super("err!Drawing");
  }

  public DrawingException(Throwable cause) {
    super(cause, "err!Drawing");
  }
}
