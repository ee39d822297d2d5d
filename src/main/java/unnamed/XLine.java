/*
 * Reads a construction line as a base point and a second point from a proxy data stream. It is
 * printed with both points.
 */
package unnamed;

import java.io.PrintStream;

/**
 * An infinite construction line.
 */
public class XLine extends AbstractPrintable
{
  XLine(final ProxyDataReader reader)
  {
    startPoint = reader.readPoint3();
    pointOnLine = reader.readPoint3();
  }

  @Override
  public int getTypeCode()
  {
    return 12;
  }

  @Override
  public String getTypeName()
  {
    return "XLine";
  }

  @Override
  public void writeTo(final ProxyRenderer renderer)
  {
    // Rather than the second point itself, the renderer gets the base point together with the
    // vector that vectorFrom gives between the two points.
    renderer.drawPoint(startPoint, pointOnLine.vectorFrom(startPoint));
  }

  @Override
  protected void printDetails(final PrintStream out, final String indent)
  {
    out.printf("%s%20s: %s\n", indent, "start point", startPoint);
    out.printf("%s%20s: %s\n", indent, "point on line", pointOnLine);
  }

  /**
   * Base point of the construction line
   */
  protected final Point3 startPoint;
  /**
   * Another point on the construction line.
   */
  protected final Point3 pointOnLine;
}
