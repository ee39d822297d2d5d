/*
 * Unchecked exception for ACIS handling, with or without a message.
 */
package de.torrino.acis;

public class AcisRuntimeException extends RuntimeException {
  public AcisRuntimeException() {
  }

  public AcisRuntimeException(String message) {
    super(message);
  }
}
