package unnamed;

import java.io.PrintStream;

/**
 * Abstract base implementation for objects printing itself on a {@link java.io.PrintStream}.
 *
 * @see Printable
 */
abstract class AbstractPrintable implements Printable
{
  @Override
  public void print(PrintStream out, String indent)
  {
    // The name goes on its own line. Details are indented two spaces deeper than the given indent.
    out.println(getTypeName());

    printDetails(out, indent + "  ");
  }

  /**
   * Prints the details of the object on the given stream.
   * @param out  the print stream to use.
   * @param indent the indentation for nested object printings.
   */
  protected abstract void printDetails(PrintStream out, String indent);

  @Override
  public String toString()
  {
    // Example output: "Name (12)".
    return String.format("%s (%d)", getTypeName(), getTypeCode());
  }
}
