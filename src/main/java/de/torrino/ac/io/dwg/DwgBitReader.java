package de.torrino.ac.io.dwg;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.ColorPalette;
import de.torrino.ac.fonts.FontTypes;

import java.io.EOFException;
import java.io.IOException;

import lombok.SneakyThrows;
import unnamed.BitPosition;
import unnamed.BitReaderBase;
import unnamed.BitStream;
import unnamed.ByteSentinelSearch;
import unnamed.ByteSource;
import unnamed.DoubleUtil;
import unnamed.Vector3D;

/**
 * <p>Implements a bit reader for the DWG format.</p>
 */
class DwgBitReader extends BitReaderBase implements DwgBitStream {

  /**
   * Creates a new {@code DwgBitReader} that reads the data of a DWG file behind the header.
   *
   * @param source the data source
   * @param headerSize the number of bytes to skip when actual data reading is required
   *
   * @throws IOException the data range cannot be read from the {@code source} parameter
   */
  public DwgBitReader(final ByteSource source, final int headerSize) throws IOException {
    super(new BitStream(new BitStream.Context(source, FontTypes.DEFAULT_ENCODING), 8L * headerSize, 8L * (headerSize + source.length())));
  }

  @Override
  public boolean isFullPrecision() {
    return true;
  }

  /**
   * Creates a new {@code DwgBitReader} that reads inside the data of a DWG file.
   *
   * @param stream the source stream
   */
  protected DwgBitReader(final BitStream stream) {
    super(stream);
  }

  /**
   * <p>Gets the bit position inside the currently-being-read byte of this stream.
   * If {@code 0}, the next call to {@link #readBits(int)} will read from the beginning of the next byte.</p>
   *
   * @return [0..7]
   */
  @Override
  public int getPosition() {
    return stream.takeBufferedBits();
  }

  /**
   * Reads a given amount of bytes and copies them into given byte array,
   * starting at given offset and up to given length.
   *
   * @param b      the byte buffer
   * @param offset the offset in the byte buffer to copy data to
   * @param len    the maximal number of bytes to copy to the byte buffer
   */
  @Override
  public void readBytesRange(final byte[] b, final int offset, final int len) {
    stream.readBytes(b, offset, len);
  }

  public short readByteCount() {
    return (short) readBits(3);
  }

  /**
   * <p>Reads and returns a given number of bits.</p>
   *
   * @param count the number of bits to read
   * @return the value of the read bits as {@code int}
   */
  @Override
  public int readBits(final int count) {
    return stream.readBits(count);
  }

  /**
   * Seeks to given bit position.
   *
   * @param bitCount OFFSET in bit count
   * @throws EOFException the stream contains not enough bits to seek
   */
  @Override
  public void seekBits(final long bitCount) throws EOFException {
    seekToHandle(new BitPosition(readPosition().getRawBits() + bitCount));
  }

  /**
   * <p>Reads and returns a long value whose byte count is given by a 3-bit prefix.</p>
   *
   * @return the read value as {@code long} (signed)
   */
  @Override
  public long readLong() {
    final int n = readByteCount();
    long value = 0L;
    int pos = 0;
    for (int idx = n - 1; idx >= 0; --idx) {
      final long code = stream.readBits(8) & (long) 0xff;
      value |= code << pos;
      pos += 8;
    }
    return value;
  }

  /**
   * Reads a bit-encoded number.
   *
   * @param allow33bit if {@code true}, the last byte carries a sign bit
   */
  @Override
  public int readBitEncoded(final boolean allow33bit) {
    int result = 0;
    int x = stream.readBits(8);

    int shift = 0;
    while ((x & 0x80) != 0) {
      result |= (x & BitStream.getMask(7)) << shift;
      shift += 7;
      x = stream.readBits(8);
    }
    if (allow33bit) {
      result |= (x & BitStream.getMask(6)) << shift;
      if ((x & 0x40) != 0) {
        result = -result;
      }
    }
    else {
      result |= (x & BitStream.getMask(7)) << shift;
    }
    return result;
  }

  /**
   * <p>Reads a value made of 15-bit groups taken from raw shorts,
   * continued as long as the high bit of a short is set.</p>
   *
   * @return the read value
   */
  @Override
  public long readHandleRef() {
    long result = 0;
    short x;
    int off = 0;

    do {
      x = readRawShort();
      long sum = (long) (x & BitStream.getMask(15));
      sum <<= off;
      off += 15;
      result |= sum;
    } while ((x & 0x8000) != 0);
    return result;
  }

  @Override
  public Vector3D readColor() {
    return readPoint3D();
  }

  @Override
  public double readBitThickness() {
    return readBitDouble();
  }

  @Override
  public ByteSentinelSearch readDateTime() {
    getPosition();
    final byte[] str = readByteArray(16);
    return new ByteSentinelSearch(str);
  }

  /* *************************************************************************
   * global decoder settings
   * ************************************************************************/

  /**
   * Seeks to given stream position.
   *
   * @param bitPos the stream position in absolute bit offset
   * @throws EOFException before the stream is at the given position
   */
  @Override
  public void seekToHandle(final BitPosition bitPos) throws EOFException {
    stream.seek(bitPos);
  }


  /**
   * <p>Reads and returns an object type.</p>
   *
   * @return the object type code
   */
  @Override
  public short readObjectType() {
    return readBitShort();
  }

  /**
   * <p>Reads and returns a color given by index.</p>
   *
   * @param reader not used here
   * @return the resolved AciColor object
   */
  @Override
  public AciColor readObjectHandle(final DwgBitStream reader) {
    final short sh = readBitShort();
    short na = (short) ((sh < 0) ? -sh : sh);
    return AciColor.ofIndexAlt(na);
  }

  /**
   * Reads a true color value, optionally followed by a color name.
   *
   * @param reader the stream from which a color name is read
   * @return the resolved AciColor object
   */
  @Override
  public AciColor readOwnerHandle(final DwgBitStream reader) {
    readBitShort();
    AciColor c = AciColor.fromShortcut(readBitLong());
    if (c == null) {
      c = AciColor.BY_LAYER;
    }

    final char flag = readChar();
    if ((flag & 1) != 0) {
      final String name = reader.readVariableText();
      c = AciColor.ofNamed(name, 0xff000000 | c.toArgbDefault(ColorPalette.getDefault()));
    }
    if ((flag & 2) != 0) {
      reader.readVariableText(); // name of the color book
    }
    return c;
  }

  /**
   * <p>Reads and returns an entity color.</p>
   *
   * @return the resolved AciColor object
   */
  @Override
  public AciColor readNameRef() {
    return readObjectHandle(null);
  }

  /**
   * Sets the global font source for following strings to read.
   *
   * @param fontSource defines the encoding to use
   */
  @Override
  public void setFontSource(final FontTypes.FontEncoding fontSource) {
    stream.setTextDecoder(fontSource);
  }

  /**
   * Returns the global encoding used.
   *
   * @return the global font source set by a previous call to {@link #setFontSource}
   */
  @Override
  public FontTypes.FontEncoding getFontSource() {
    return stream.getTextDecoder();
  }


  /*
   * string handling
   */

  /**
   * <p>Reads and returns a length-prefixed string. Uses the font source encoding.
   * A trailing {@code NUL} character is dropped.</p>
   *
   * @return the string in Java representation
   */
  @Override
  public String readString() {
    final int length = readBitShort();
    if (length == 0) {
      return "";
    }
    final int len = (length < 0) ? (length + 0x10000) : length;
    final byte[] buffer = new byte[len];
    this.readBytes(buffer);
    final String result = stream.decodeText(buffer, 0, len);
    if (!result.isEmpty() && result.charAt(result.length() - 1) == '\u0000') {
      return result.substring(0, result.length() - 1);
    }
    return result;
  }

  /**
   * <p>Reads and returns a wide character string.</p>
   *
   * @return the string in Java representation
   */
  @Override
  public String readUnicodeString() {
    final int length = DoubleUtil.toUnsigned(readBitShort());
    final StringBuilder sb = new StringBuilder(length);
    for (int i = 0; i < length; ++i) {
      final int ch = readRawShort();
      final char uch = (char) ch;
      sb.append(uch);
    }
    if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\u0000') {
      sb.setLength(sb.length() - 1);
    }
    return sb.toString();
  }

  /**
   * <p>Reads and returns a variable text, in the same way as {@link #readString()}.</p>
   *
   * @return the string in Java representation
   */
  @Override
  public String readVariableText() {
    return readString();
  }

  /* *************************************************************************
   * handle resolution
   * ************************************************************************/

  /**
   * Resolve a handle reference.
   *
   * @param handle the base handle to apply offset to
   * @return the referenced handle value
   * @throws IOException the handle reference contains invalid or missing data
   */
  @Override
  @SneakyThrows
  public HandleReference resolve(final long handle) {
    final int code = readBits(4);
    final int counter = readBits(4);
    long offset = 0L;
    if (counter > 0) {
      for (int quot = counter; quot > 0; --quot) {
        offset <<= 8;
        final int c = readChar();
        offset |= c;
      }
    }
    switch (code) {
      case 0x00:
        return new HandleReference(Handle.ReferenceType.SoftPointerReference, offset);

      case 0x02:
        return new HandleReference(Handle.ReferenceType.SoftOwnershipReference, offset);

      case 0x03:
        return new HandleReference(Handle.ReferenceType.HardOwnershipReference, offset);

      case 0x04:
        return new HandleReference(Handle.ReferenceType.SoftPointerReference, offset);

      case 0x05:
        return new HandleReference(Handle.ReferenceType.HardPointerReference, offset);

      default:
        if (handle == 0L) {
          throw new IOException("Referencing handle has no reference!");
        }
        switch (code) {
          case 0x06:
            return new HandleReference(Handle.ReferenceType.SoftPointerReference, handle + 1);

          case 0x08:
            return new HandleReference(Handle.ReferenceType.SoftPointerReference, handle - 1);

          case 0x0a:
            return new HandleReference(Handle.ReferenceType.SoftPointerReference, handle + offset);

          case 0x0c:
            return new HandleReference(Handle.ReferenceType.SoftPointerReference, handle - offset);
          default:
            throw new IOException(String.format("Unknown handle ownership code 0x%x!", code));
        }
    }
  }

  String describeHandle() {
    final int code = readBits(4);
    final int counter = readBits(4);
    long offset = 0L;
    if (counter > 0) {
      for (int quot = counter; quot > 0; --quot) {
        offset <<= 8;
        final int c = readChar();
        offset |= c;
      }
    }
    switch (code) {
      case 0x00:
        return "SPR " + Handle.toHexString(offset);

      case 0x02:
        return "SOR " + Handle.toHexString(offset);

      case 0x03:
        return "HOR " + Handle.toHexString(offset);

      case 0x04:
        return "SPR " + Handle.toHexString(offset);

      case 0x05:
        return "HPR " + Handle.toHexString(offset);

      case 0x06:
        return "REF+1";

      case 0x08:
        return "REF-1";

      case 0x0a:
        return "REF+" + Handle.toHexString(offset);

      case 0x0c:
        return "REF-" + Handle.toHexString(offset);

      default:
        return null;
    }
  }

  /**
   * Reads the given number of bytes as an unsigned value, as used for CRC values.
   *
   * @return the read value
   */
  @Override
  public int readBitCount(final int count) {
    getPosition();
    return readBits(8 * count);
  }

  @Override
  public DwgBitStream openAt(final BitPosition bitOffet, final long length) throws EOFException {
    return new DwgBitReader(stream.slice(bitOffet.getRawBits(), length));
  }

  @Override
  public void setName(final String name) {
  }

  @Override
  public void skipPadding() {
  }

  @Override
  public void readInto(final BitPosition bitOffet, final int bitCount, final DwgBitStream.ObjectRefKind kind) {
  }
}
