/*
 * An AcisException for parse errors, carrying a message and, optionally, a cause.
 */
package de.torrino.acis;

public class AcisParseException extends AcisException
{
  protected AcisParseException() { }
  public AcisParseException(String msg) { super(msg); }
  public AcisParseException(String msg, Throwable cause) { super(msg, cause); }
}
