/*
 * Reads a text entity with font names from a proxy data stream and passes it to the renderer as
 * formatted text. The stored text may be shortened by a length that is read right after it. Every
 * field is read in a fixed order that must match the stream.
 */
package unnamed;

import java.io.PrintStream;

/**
 * A text with font information.
 */
public class TextWithFont extends AbstractPrintable
{
  TextWithFont(final ProxyDataReader reader)
  {
    startPoint = reader.readPoint3();
    normal = reader.readVector3();
    direction = reader.readVector3();
    String value = reader.readDefaultString();
    // A value of -1 keeps the whole string. Otherwise it caps the length, so "Hello" with 3
    // becomes "Hel" and with 10 stays "Hello". Any other negative value makes substring throw
    // StringIndexOutOfBoundsException.
    int index = reader.readInt();
    if (index == -1)
      this.text = value;
    else
      // cut the text to the given length
      this.text = index < value.length() ? value.substring(0, index) : value;
    raw = reader.readBoolean();
    textHeight = reader.readDouble();
    aspectRatio = reader.readDouble();
    obliqueAngle = reader.readAngle();
    xDirection = reader.readVector3();
    // Read so that the font names after it come from the right position. It is only printed and
    // never passed to the renderer.
    unknownValue = reader.readInt();
    fontName = reader.readDefaultString();
    bigFontName = reader.readDefaultString();
  }

  @Override
  public int getTypeCode()
  {
    return 11;
  }

  @Override
  public String getTypeName()
  {
    return "Text with Font";
  }

  @Override
  public void writeTo(final ProxyRenderer renderer)
  {
    // xDirection is passed as its own argument next to direction; both were read separately from
    // the stream.
    renderer.drawFormattedText(text, raw, startPoint, normal, direction, textHeight, aspectRatio, obliqueAngle,
                               xDirection, fontName, bigFontName);
  }

  @Override
  protected void printDetails(final PrintStream out, final String indent)
  {
    out.printf("%s%20s: %s\n", indent, "start point", startPoint);
    out.printf("%s%20s: %s\n", indent, "normal", normal);
    out.printf("%s%20s: %s\n", indent, "direction", direction);
    out.printf("%s%20s: %s\n", indent, "text", text);
    out.printf("%s%20s: %s\n", indent, "raw", raw);
    out.printf("%s%20s: %s\n", indent, "text height", textHeight);
    out.printf("%s%20s: %s\n", indent, "aspect ratio", aspectRatio);
    out.printf("%s%20s: %s\n", indent, "oblique angle", obliqueAngle);
    out.printf("%s%20s: %s\n", indent, "x direction", xDirection);

    out.printf("%s%20s: %s\n", indent, "unkown 1", unknownValue);

    out.printf("%s%20s: %s\n", indent, "font name", fontName);
    out.printf("%s%20s: %s\n", indent, "bigfont name", bigFontName);
  }

  private final Point3 startPoint;
  private final Vector3D normal;
  private final Vector3D direction;
  private final boolean raw;
  private final double textHeight;
  private final double aspectRatio;
  private final Angle obliqueAngle;
  private final Vector3D xDirection;
  private final String text;

  private final int unknownValue;

  private final String fontName;
  private final String bigFontName;
}
