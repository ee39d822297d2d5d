/*
 * Keeps the type code and raw bytes of an entity that has no dedicated reader, so it can be
 * printed but draws nothing.
 */
package unnamed;

import java.io.PrintStream;
import java.util.Arrays;

/**
 * An unknown entity, container for its binary data.
 */
public class UnknownEntity extends AbstractPrintable
{
  /**
   * The byte array is stored as given, not copied.
   */
  UnknownEntity(final int type, final byte[] data)
  {
    this.code = type;
    this.data = data;
  }

  @Override
  public int getTypeCode()
  {
    return code;
  }

  @Override
  public String getTypeName()
  {
    // getTypeName gives, for example, "Unknown 42", while toString gives "Unknown (42)".
    return String.format("Unknown %d", code);
  }

  @Override
  public void writeTo(final ProxyRenderer renderer)
  {
    // do nothing
  }

  @Override
  protected void printDetails(final PrintStream out, final String indent)
  {
    // Arrays.toString prints the bytes as signed decimals, such as [1, -2], and prints "null" for
    // a null array.
    out.printf("%s%20s: %s\n", indent, "data", Arrays.toString(data));
  }

  @Override
  public String toString()
  {
    return String.format("Unknown (%d)", code);
  }

  // ====================================================================================================
  // ===  Attributes

  /** the type code */
  private int code;

  /** the data */
  private byte[] data;
}
