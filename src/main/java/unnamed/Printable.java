package unnamed;

import java.io.PrintStream;

/**
 * A proxy graphics command that can draw itself and print a description of itself.
 */
interface Printable
{
  /**
   * @return the type code of the command
   */
  int getTypeCode();

  /**
   * @return the name of the command
   */
  String getTypeName();

  /**
   * Draws this command.
   *
   * @param renderer the renderer receiving the drawing calls
   */
  void writeTo(ProxyRenderer renderer);

  /**
   * Prints a description of this command.
   *
   * @param out    the stream to print on
   * @param indent the indentation of nested lines
   */
  void print(PrintStream out, String indent);
}
