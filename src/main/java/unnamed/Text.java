/*
 * Reads one line of text from a proxy data stream and passes it unchanged to the renderer's
 * drawTextLine. The one-argument constructor uses the default string reader. The other constructor
 * lets a subclass choose how the text string is read, while all other fields are read the same
 * way.
 */
package unnamed;

import java.io.PrintStream;

/**
 * A single line of text.
 */
public class Text extends AbstractPrintable
{
  /**
   * The default string reader
   */
  private final static ComposableFunction<String, ProxyDataReader> READER = ProxyDataReader::readDefaultString;

  Text(final ProxyDataReader reader)
  {
    this(reader, READER);
  }

  /** Reads the text with the given string reader. */
  Text(final ProxyDataReader reader, final ComposableFunction<String, ProxyDataReader> stringReader)
  {
    // Fields are read in this fixed order with the string last, so the stream layout must match it
    // exactly.
    startPoint = reader.readPoint3();
    normal = reader.readVector3();
    direction = reader.readVector3();
    textHeight = reader.readDouble();
    aspectRatio = reader.readDouble();
    obliqueAngle = reader.readAngle();
    text = stringReader.apply(reader);
  }

  @Override
  public int getTypeCode()
  {
    // A fixed type code for this entity; a subclass can override it with its own.
    return 10;
  }

  @Override
  public String getTypeName()
  {
    return "Text";
  }

  @Override
  public void writeTo(final ProxyRenderer renderer)
  {
    renderer.drawTextLine(text, startPoint, normal, direction, textHeight, aspectRatio, obliqueAngle);
  }

  @Override
  protected void printDetails(final PrintStream out, final String indent)
  {
    out.printf("%s%20s: %s\n", indent, "start point", startPoint);
    out.printf("%s%20s: %s\n", indent, "normal", normal);
    out.printf("%s%20s: %s\n", indent, "direction", direction);
    out.printf("%s%20s: %s\n", indent, "text height", textHeight);
    out.printf("%s%20s: %s\n", indent, "aspect ratio", aspectRatio);
    out.printf("%s%20s: %s\n", indent, "oblique angle", obliqueAngle);
    out.printf("%s%20s: %s\n", indent, "text", text);
  }

  private final Point3 startPoint;
  private final Vector3D normal;
  private final Vector3D direction;
  private final double textHeight;
  private final double aspectRatio;
  private final Angle obliqueAngle;
  private final String text;
}
