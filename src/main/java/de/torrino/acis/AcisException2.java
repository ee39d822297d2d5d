package de.torrino.acis;

/**
 * The base checked exception for ACIS reading; AcisParseException extends it.
 */
public class AcisException2 extends Exception
{
  protected AcisException2()
  {
  }

  public AcisException2(final String msg)
  {
    super(msg);
  }

  public AcisException2(final String msg, final Throwable cause)
  {
    super(msg, cause);
  }
}
