/*
 * Reads a text entity with font, style and character set data from a proxy data stream, reading
 * every string as null-terminated, and passes part of it to the renderer as formatted text. The
 * constructor reads each field in a fixed order that must match the stream layout. writeTo does
 * not pass on the tracking percentage, the style flags, the character set or the pitch and family;
 * these are stored and printed only.
 */
package unnamed;

import java.io.PrintStream;

/**
 * A text with font and style information, read as null terminated strings.
 */
public class UnicodeTextWithFont extends AbstractPrintable
{
  UnicodeTextWithFont(final ProxyDataReader reader)
  {
    startPoint = reader.readPoint3();
    normal = reader.readVector3();
    direction = reader.readVector3();
    // Unlike TextWithFont, the strings here are read null-terminated.
    String value = reader.readNullTerminatedString();
    // Uses the same length rule as TextWithFont: -1 keeps the whole string, and a larger value
    // than the string length also keeps it whole.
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
    // The fields from here to pitchAndFamily are only printed, but they must still be read so that
    // the three strings after them line up with the stream.
    trackingPercentage = reader.readDouble();

    backwards = reader.readBoolean();
    upsideDown = reader.readBoolean();
    vertical = reader.readBoolean();
    underlined = reader.readBoolean();
    overlined = reader.readBoolean();
    bold = reader.readBoolean();
    italic = reader.readBoolean();

    charSet = reader.readInt();
    pitchAndFamily = reader.readInt();
    typeFace = reader.readNullTerminatedString();
    fontName = reader.readNullTerminatedString();
    bigFontName = reader.readNullTerminatedString();
  }

  @Override
  public int getTypeCode()
  {
    return 38;
  }

  @Override
  public String getTypeName()
  {
    return "Unicode Text with Font";
  }

  @Override
  public void writeTo(final ProxyRenderer renderer)
  {
    // If fontName is empty, the type face name is passed to the renderer in its place.
    renderer.drawFormattedText(text, raw, startPoint, normal, direction, textHeight, aspectRatio, obliqueAngle,
                               direction,
                               fontName.isEmpty() ? typeFace : fontName,
                               bigFontName);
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
    out.printf("%s%20s: %s\n", indent, "tracking percentage", trackingPercentage);

    out.printf("%s%20s: %s\n", indent, "backwards", backwards);
    out.printf("%s%20s: %s\n", indent, "upside down", upsideDown);
    out.printf("%s%20s: %s\n", indent, "vertical", vertical);
    out.printf("%s%20s: %s\n", indent, "underlined", underlined);
    out.printf("%s%20s: %s\n", indent, "overlined", overlined);
    out.printf("%s%20s: %s\n", indent, "bold", bold);
    out.printf("%s%20s: %s\n", indent, "italic", italic);

    out.printf("%s%20s: %s\n", indent, "char set", charSet);
    out.printf("%s%20s: %s\n", indent, "pitch and family", pitchAndFamily);
    out.printf("%s%20s: %s\n", indent, "type face", typeFace);
    out.printf("%s%20s: %s\n", indent, "font name", fontName);
    out.printf("%s%20s: %s\n", indent, "bigfont name", bigFontName);
  }

  private final Point3 startPoint;
  private final Vector3D normal;
  private final Vector3D direction;

  private final String text;
  private final boolean raw;
  private final double textHeight;
  private final double aspectRatio;
  private final Angle obliqueAngle;
  private final double trackingPercentage;
  private final boolean backwards;
  private final boolean upsideDown;

  private final boolean vertical;
  private final boolean underlined;
  private final boolean overlined;
  private final boolean bold;
  private final boolean italic;

  private final int charSet;
  private final int pitchAndFamily;
  private final String typeFace;
  private final String fontName;
  private final String bigFontName;
}
