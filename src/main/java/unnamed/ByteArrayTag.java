/*
 * Immutable tag for binary data, accepted only for group codes whose type is BYTEARR, which are
 * 310–319 and extended code 1004. The array is copied on construction and again by getBytes, while
 * getValue wraps the stored array in a ByteArrayValue whose toString renders it through the static
 * hex helpers.
 */
package unnamed;

import de.torrino.cad.InvalidVersionException;

import java.util.Arrays;

/**
 * A binary data object tag
 */
public final class ByteArrayTag extends Tag
{

  /**
   * Holds two uppercase hex digits for each unsigned byte value 0–255, built once so that toHex
   * does one table lookup per byte.
   */
  private static final String[] HEX_TABLE = new String[256];

  static
  {
    for (int i = 0; i < HEX_TABLE.length; i++)
      HEX_TABLE[i] = String.format("%02X", i);
  }

  private final byte[] data;

  public ByteArrayTag(final short groupCode, final byte[] data)
  {
    super(groupCode);
    this.data = new byte[data.length];
    System.arraycopy(data, 0, this.data, 0, data.length);
    // 5: BYTEARR type code
    if (getType().getTypeCode() != 5)
    {
      throw new InvalidVersionException("err!GroupCode", groupCode, "BYTEARRAY");
    }
  }

  public Object getValue()
  {
    return new ByteArrayValue(data);
  }

  public void write(final DataWriter writer)
  {
    writer.write(getGroupCode(), data);
  }

  public byte[] getDataCopy()
  {
    return data.clone();
  }

  public byte[] getBytes()
  {
    return getDataCopy();
  }

  public Tag withGroupCode(final short gc) 
  {
    return gc == getGroupCode() ? this : new ByteArrayTag(gc, data);
  }

  /**
   * Masking with 0xff turns negative bytes into their unsigned index, so bytes 0x0A and (byte)
   * 0xFF give "0AFF". The range from offset to offset+length must lie inside data.
   */
  public static String toHex(final byte[] data, final int offset, final int length)
  {
    final StringBuilder sb = new StringBuilder(2 * length);
    final int last = offset + length;
    for (int i = offset; i < last; i++)
    {
      sb.append(HEX_TABLE[data[i] & 0xff]);
    }
    return sb.toString();
  }

  public static String toHex(final byte[] data)
  {
    return data == null ? null : toHex(data, 0, data.length);
  }

  public boolean equals(Object other)
  {
    if (!(other instanceof ByteArrayTag))
    {
      return super.equals(other);
    }
    ByteArrayTag t = (ByteArrayTag) other;
    if (getGroupCode() != t.getGroupCode())
    {
      return false;
    }
    return Arrays.equals(data, t.data);
  }

  /**
   * Keeps the array it is given without copying it, and getValue passes in the tag's own array.
   */
  public static class ByteArrayValue
  {

    private final byte[] bytes;

    ByteArrayValue(final byte[] bytes)
    {
      this.bytes = bytes;
    }

    public String toString()
    {
      return toHex(bytes);
    }

    public byte[] getBytes()
    {
      return bytes;
    }
  }
}
