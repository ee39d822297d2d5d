/*
 * Reads a single double from a proxy data stream and, when written, passes it to the renderer's
 * setScale.
 */
package unnamed;

import java.io.PrintStream;

/**
 * A thickness setting.
 */
public class Thickness extends AbstractPrintable
{
  Thickness(final ProxyDataReader reader)
  {
    thickness = reader.readDouble();
  }

  @Override
  public int getTypeCode()
  {
    // A fixed type code that identifies this entity.
    return 25;
  }

  /** @return the name for human display */
  @Override
  public String getTypeName()
  {
    return "Thickness";
  }

  @Override
  public void writeTo(final ProxyRenderer renderer)
  {
    renderer.setScale(thickness);
  }

  @Override
  protected void printDetails(final PrintStream out, final String indent)
  {
    out.printf("%s%20s: %s\n", indent, "thickness", thickness);
  }

  private final double thickness;
}
