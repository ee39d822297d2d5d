/*
 * Checked exception base holding a message and cause; only subclasses may omit both.
 */
package de.torrino.acis;

public class AcisExceptionBase extends Exception
{
  protected AcisExceptionBase()
  {
  }

  public AcisExceptionBase(final String msg)
  {
    super(msg);
  }

  public AcisExceptionBase(final String msg, final Throwable cause)
  {
    super(msg, cause);
  }
}
