/*
 * A parse error whose fixed message reports a SAT record ending early.
 */
package de.torrino.acis;

public class PrematureEndException extends AcisParseException
{
  public PrematureEndException()
  {
    super("Premature end of SAT record");
  }
}
