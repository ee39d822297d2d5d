package de.torrino.ac.io.dwg;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.fonts.FontTypes;
import de.torrino.util.debug.Debug;

import java.io.EOFException;
import java.io.PrintStream;
import java.text.StringCharacterIterator;
import java.util.Locale;

import unnamed.BitPosition;
import unnamed.ByteSentinelSearch;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.Vector2;
import unnamed.Vector3D;

/**
 * Debugging wrapper for other {@link DwgBitStream}.
 * This class transparently forwards all read operations and prints
 * the values to the given print stream for debugging purposes.
 */
public class DwgTracingReader implements DwgBitStream {

  /**
   * Prefix written before every trace line to show nesting depth.
   */
  protected final String indent;
  protected final PrintStream out;
  protected final DwgBitStream inner;

  /**
   * Create a new tracing wrapper for some {@link DwgBitStream}.
   */
  public DwgTracingReader(final PrintStream out, final DwgBitStream inner, final int depth) {
    this.out = out;
    this.inner = inner;
    if (depth == 0) {
      indent = "";
    }
    else {
      // depth must not be negative, or the StringBuilder capacity throws. For example, depth 2
      // gives the indent "| | ".
      final StringBuilder sb = new StringBuilder(depth);
      for (int i = 0; i < depth; ++i) {
        sb.append("| ");
      }
      this.indent = sb.toString();
    }
  }

  /**
   * Create a new tracing wrapper for some {@link DwgBitStream}.
   */
  protected DwgTracingReader(final PrintStream out, final DwgBitStream inner, final String indent) {
    this.out = out;
    this.inner = inner;
    this.indent = indent;
  }

  /**
   * Gets the bit position inside the currently-being-read byte of this stream.
   * If {@code 0}, the next call to {@link #readBits(int)} will read from the beginning of the next byte.
   *
   * @return [0..7]
   */
  @Override
  public int getPosition() {
    final int pos = inner.getPosition();
    out.print(indent); out.println("+" + pos);
    return pos;
  }

  /**
   * Gets the detailed current stream position as {@link BitPosition}.
   *
   * @return a {@code BitPosition} element
   */
  @Override
  public BitPosition readPosition() {
    // Not traced; seekToHandle calls it to print the position it reached.
    return inner.readPosition();
  }

  /**
   * Seeks to given bit position.
   *
   * @param bitCount OFFSET in bit count
   * @throws EOFException the stream contains not enough bits to seek
   */
  @Override
  public void seekBits(final long bitCount) throws EOFException {
    // The position is printed only after a successful seek.
    inner.seekBits(bitCount);
    out.print(indent); out.println("+" + bitCount);
  }


  /**
   * <p>Reads and returns a bit value.</p>
   *
   * @return the value, either {@code true} or {@code false}
   *   (which corresponds to {@code 1} and {@code 0}, respectively)
   */
  @Override
  public boolean readBoolean() {
    final boolean b = inner.readBoolean();
    out.print(indent); out.println(b ? "B: true" : "B: false");
    return b;
  }

  /**
   * <p>Reads and returns a bit value.</p>
   *
   * @return the value, {@code 0} or non-zero
   */
  @Override
  public short readBit() {
    final short bit = inner.readBit();
    // Any non-zero value is shown as 1.
    out.print(indent); out.println(bit != 0 ? "B: 1" : "B: 0");
    return bit;
  }

  /**
   * Indexed by bit count (0..32), so the hex width is one digit per started nibble. For example,
   * 10 bits with value 5 print "B[10]: 005". A bit count above 32 throws
   * ArrayIndexOutOfBoundsException.
   */
  private static final String[] formats = {
      "B[%d]: 0x%x",
      "B[%d]: 0x%x",
      "B[%d]: 0x%x",
      "B[%d]: 0x%x",
      "B[%d]: 0x%x",

      "B[%d]: %02x",
      "B[%d]: %02x",
      "B[%d]: %02x",
      "B[%d]: %02x",

      "B[%d]: %03x",
      "B[%d]: %03x",
      "B[%d]: %03x",
      "B[%d]: %03x",

      "B[%d]: %04x",
      "B[%d]: %04x",
      "B[%d]: %04x",
      "B[%d]: %04x",

      "B[%d]: %05x",
      "B[%d]: %05x",
      "B[%d]: %05x",
      "B[%d]: %05x",

      "B[%d]: %06x",
      "B[%d]: %06x",
      "B[%d]: %06x",
      "B[%d]: %06x",

      "B[%d]: %07x",
      "B[%d]: %07x",
      "B[%d]: %07x",
      "B[%d]: %07x",

      "B[%d]: %08x",
      "B[%d]: %08x",
      "B[%d]: %08x",
      "B[%d]: %08x"
  };

  /**
   * <p>Reads and returns a given number of bits.</p>
   *
   * @param bitCount the number of bits to read
   * @return the value of the read bits as {@code int}
   */
  @Override
  public int readBits(final int bitCount) {
    final int bits = inner.readBits(bitCount);
    // Prints after the inner read, so a failing read leaves no trace line.
    out.print(indent); out.printf(formats[bitCount], bitCount, bits);
    if (bitCount == 8) {
      // Only 8-bit reads that form a printable ASCII character get the character appended.
      if (bits >= 0x20 && bits < 0x80) {
        out.printf(" // '%s'", asciiOf((byte) bits));
      }
    }
    out.println();
    return bits;
  }

  /**
   * Reads a sequence of data bytes.
   *
   * @param dest   the destination array
   * @param offset the offset inside the destination array
   * @param count  the number of bytes to read
   */
  @Override
  public void readBytesRange(final byte[] dest, final int offset, final int count) {
    inner.readBytesRange(dest, offset, count);
    out.print(indent); out.print("X: { ");
    for (int i = 0; i < count; ++i) {
      // Formatter prints negative bytes unsigned, so each byte takes exactly two hex digits.
      out.printf("%02x ", dest[i + offset]);
    }
    out.printf("} // \"%s\"\n", asciiRange(dest, offset, count));
  }

  /**
   * <p>Reads and returns a single byte.</p>
   *
   * @return the raw byte value as a {@code char}
   */
  @Override
  public char readChar() {
    final char ch = inner.readChar();
    out.print(indent); out.printf("RC: 0x%02x\n", (int) ch);
    return ch;
  }

  /**
   * <p>Reads and returns a bit-short value.</p>
   *
   * @return the value as a {@code short} (signed)
   */
  @Override
  public short readBitShort() {
    final short bs = inner.readBitShort();
    out.print(indent); out.printf("BS: %d\n", bs);
    return bs;
  }

  /**
   * <p>Reads and returns a raw short value.</p>
   *
   * @return the value as a {@code short} (signed)
   */
  @Override
  public short readRawShort() {
    final short rs = inner.readRawShort();
    out.print(indent); out.printf("RS: %d\n", rs);
    return rs;
  }

  /**
   * <p>Reads and returns a bit-long value.</p>
   *
   * @return the value as an {@code int} (signed)
   */
  @Override
  public int readBitLong() {
    final int bl = inner.readBitLong();
    out.print(indent); out.printf("BL: %d\n", bl);
    return bl;
  }

  /**
   * <p>Reads and returns a raw long value.</p>
   *
   * @return the value as an {@code int} (signed)
   */
  @Override
  public int readRawInt() {
    final int ri = inner.readRawInt();
    out.print(indent); out.printf("RL: %d\n", ri);
    return ri;
  }

  /**
   * <p>Reads and returns a long-long value.</p>
   *
   * @return the value as an {@code long} (signed)
   */
  @Override
  public long readLong() {
    final long ll = inner.readLong();
    out.print(indent); out.printf("BLL: %d\n", ll);
    return ll;
  }

  /**
   * <p>Reads and returns a raw long-long value.</p>
   *
   * @return the value as an {@code long} (signed)
   */
  @Override
  public long readRawLong() {
    final long ll = inner.readRawLong();
    out.print(indent); out.printf("RLL: %d\n", ll);
    return ll;
  }

  /**
   * <p>Reads and returns a bit-double value.</p>
   *
   * @return the value
   */
  @Override
  public double readBitDouble() {
    final double bd = inner.readBitDouble();
    out.print(indent); out.printf(Locale.US, "BD: %f\n", bd);
    return bd;
  }

  /**
   * <p>Reads and returns a raw double value.</p>
   *
   * @return the value
   */
  @Override
  public double readRawDouble() {
    final double rd = inner.readRawDouble();
    out.print(indent); out.printf(Locale.US, "RD: %f\n", rd);
    return rd;
  }

  /**
   * <p>Reads and returns a {@code Vector2} value.</p>
   *
   * @return the value as a {@code Vector2} object
   */
  @Override
  public Vector2 readPoint2d() {
    final Vector2 v = inner.readPoint2d();
    out.print(indent); out.printf("2BD: %s\n", v);
    return v;
  }

  /**
   * <p>Reads and returns a {@code PlanePoint} value.</p>
   *
   * @return the value as a {@code PlanePoint} object
   */
  @Override
  public PlanePoint readVector2d() {
    final PlanePoint v = inner.readVector2d();
    out.print(indent); out.printf("2BD: %s\n", v);
    return v;
  }

  /**
   * <p>Reads and returns a {@code Vector3D} value.</p>
   *
   * @return the value as a {@code Vector3D} object
   */
  @Override
  public Vector3D readPoint3D() {
    final Vector3D v =  inner.readPoint3D();
    out.print(indent); out.printf("3BD: %s\n", v);
    return v;
  }

  /**
   * <p>Reads and returns a {@code Point3D} value.</p>
   *
   * @return the value as a {@code Point3D} object
   */
  @Override
  public Point3 readVector3d() {
    final Point3 v = inner.readVector3d();
    out.print(indent); out.printf("3BD: %s\n", v);
    return v;
  }

  /**
   * <p>Reads and returns a {@code Vector2} value.</p>
   *
   * @return the value as a {@code Vector2} object
   */
  @Override
  public Vector2 readRawPoint2d() {
    final Vector2 v = inner.readRawPoint2d();
    out.print(indent); out.printf("2RD: %s\n", v);
    return v;
  }

  /**
   * <p>Reads and returns a {@code PlanePoint} value.</p>
   *
   * @return the value as a {@code PlanePoint} object
   */
  @Override
  public PlanePoint readRawVector2d() {
    final PlanePoint v = inner.readRawVector2d();
    out.print(indent); out.printf("2RD: %s\n", v);
    return v;
  }

  /**
   * <p>Reads and returns a {@code Point3D} value.</p>
   *
   * @return the value as a {@code Point3D} object
   */
  @Override
  public Point3 readRawPoint3d() {
    final Point3 v = inner.readRawPoint3d();
    out.print(indent); out.printf("3RD: %s\n", v);
    return v;
  }

  /**
   * <p>Reads and returns a bit-medium-compressed number.</p>
   *
   * @param allow33bit if {@code true}, the last byte carries a sign bit
   */
  @Override
  public int readBitEncoded(final boolean allow33bit) {
    final int mc = inner.readBitEncoded(allow33bit);
    out.print(indent); out.printf("MC: %d\n", mc);
    return mc;
  }

  @Override
  public long readHandleRef() {
    final long ms = inner.readHandleRef();
    out.print(indent); out.printf("MS: %d\n", ms);
    return ms;
  }

  /**
   * Reads a 3D color value.
   *
   * @return the read value
   */
  @Override
  public Vector3D readColor() {
    final Vector3D v = inner.readColor();
    out.print(indent); out.printf("BE: %s\n", v);
    return v;
  }

  /**
   * Reads a bit-encoded double.
   *
   * @return the read value
   */
  @Override
  public double readBitThickness() {
    final double d = inner.readBitThickness();
    out.print(indent); out.printf(Locale.US, "BT: %f\n", d);
    return d;
  }

  /**
   * Reads a double with bit encoding, preserving the default value if possible.
   *
   * @param defaultVal the value to use
   * @return either the default value or the read value
   */
  @Override
  public double readDoubleWithDefault(final double defaultVal) {
    final double d = inner.readDoubleWithDefault(defaultVal);
    out.print(indent); out.printf(Locale.US, "BDD: %f\n", d);
    return d;
  }

  /**
   * Reads a datetime stamp.
   *
   * @return the bytes representing the stamp
   */
  @Override
  public ByteSentinelSearch readDateTime() {
    final ByteSentinelSearch string = inner.readDateTime();
    out.print(indent); out.printf("X: %s // \"%s\"\n", string, asciiOf(string.getSentinel()));
    return string;
  }

  /**
   * Printable ASCII view of the bytes; any other byte appears as '.'.
   */
  private static String asciiOf(final byte... b) {
    return asciiRange(b, 0, b.length);
  }

  private static String asciiRange(final byte[] b, final int offset, final int length) {
    final StringBuilder sb = new StringBuilder(length);
    for (int i = 0; i < length; ++i) {
      // Masked so negative bytes become 0x80..0xff and map to '.'. For example, {0x41, 0x0a, -1}
      // gives "A..".
      final int d = (int) b[i + offset] & 0xff;
      final char c = (d < 0x20 || d >= 0x80) ? '.' : (char) d;
      sb.append(c);
    }
    return sb.toString();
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
    inner.seekToHandle(bitPos);
    // Prints the position actually reached after the seek.
    out.print(indent); out.printf(">>>> %s\n", readPosition());
  }

  /**
   * <p>Reads and returns an object type.</p>
   *
   * @return the object type code
   */
  @Override
  public short readObjectType() {
    final short type = inner.readObjectType();
    out.print(indent); out.printf("OT: %d\n", type);
    return type;
  }

  /**
   * <p>Reads and returns a color given by index.</p>
   *
   * @param reader the stream passed on to the wrapped reader
   * @return the resolved AciColor object
   */
  @Override
  public AciColor readObjectHandle(final DwgBitStream reader) {
    final AciColor a = inner.readObjectHandle(reader);
    out.print(indent); out.printf("CMC: %s\n", a);
    return a;
  }

  /**
   * Reads a true color value, optionally followed by a color name.
   *
   * @param reader the stream from which a color name is read
   * @return the resolved AciColor object
   */
  @Override
  public AciColor readOwnerHandle(final DwgBitStream reader) {
    final AciColor a = inner.readOwnerHandle(reader);
    out.print(indent); out.printf("TC: %s\n", a);
    return a;
  }

  /**
   * <p>Reads and returns an entity color.</p>
   *
   * @return the resolved AciColor object
   */
  @Override
  public AciColor readNameRef() {
    final AciColor a = inner.readNameRef();
    out.print(indent); out.printf("ENC: %s\n", a);
    return a;
  }

  /**
   * Sets the global font source for following strings to read.
   *
   * @param fontSource defines the encoding to use
   */
  @Override
  public void setFontSource(final FontTypes.FontEncoding fontSource) {
    // Forwarded untraced, because the encoding setting reads no data.
    inner.setFontSource(fontSource);
  }

  /**
   * Returns the global encoding used.
   *
   * @return the global font source set by a previous call to {@link #setFontSource}
   */
  @Override
  public FontTypes.FontEncoding getFontSource() {
    return inner.getFontSource();
  }

  /* *************************************************************************
   * string handling
   * ************************************************************************/

  /**
   * <p>Reads and returns a length-prefixed string. Uses the font source encoding.</p>
   *
   * @return the string in Java representation
   */
  @Override
  public String readString() {
    final String s = inner.readString();
    out.print(indent); out.printf("T: \"%s\"\n", escapeControlChars(s));
    return s;
  }

  /**
   * <p>Reads and returns a wide character string.</p>
   *
   * @return the string in Java representation
   */
  @Override
  public String readUnicodeString() {
    final String s = inner.readUnicodeString();
    out.print(indent); out.printf("TU: \"%s\"\n", escapeControlChars(s));
    return s;
  }

  /**
   * <p>Reads and returns a variable text.</p>
   *
   * @return the string in Java representation
   */
  @Override
  public String readVariableText() {
    final String s = inner.readVariableText();
    out.print(indent); out.printf("TV: \"%s\"\n", escapeControlChars(s));
    return s;
  }

  /* *************************************************************************
   * handle resolution
   * ************************************************************************/

  /**
   * Resolve a handle reference.
   *
   * @param handle the base handle to apply offset to
   * @return the referenced handle value
   */
  @Override
  public HandleReference resolve(final long handle) {
    final HandleReference h = inner.resolve(handle);
    out.print(indent); out.printf("H: %s\n", h);
    return h;
  }

  /**
   * Reads the given number of bytes as an unsigned value, as used for CRC values.
   *
   * @return the read value
   */
  @Override
  public int readBitCount(final int bitCount) {
    final int c = inner.readBitCount(bitCount);
    out.print(indent); out.printf("CRC: %x\n", c);
    return c;
  }

  @Override
  public void setName(final String name) {
    // Only prints a section header; the wrapped stream is not called.
    out.print(indent); out.printf("SECTION: %s\n", name);
  }

  @Override
  public void skipPadding() {
    out.print(indent); out.println("ENDSECTION");
  }

  @Override
  public DwgBitStream openAt(final BitPosition bitOffet, final long length) throws EOFException {
    // The slice is wrapped again so its reads are traced too.
    return new DwgTracingReader(out, inner.openAt(bitOffet, length), indent);
  }

  /**
   * Dumps the given bit range as binary, grouped per byte, and for strings or handles adds a
   * labelled line under it. Reads go to the wrapped stream directly, and its position is restored
   * afterwards.
   */
  @Override
  public void readInto(final BitPosition bitPos, final int length, final DwgBitStream.ObjectRefKind kind) throws EOFException {
    // Saved so the finally block can return the caller to the same bit, even when a seek or read
    // throws.
    final BitPosition oldPos = inner.readPosition();
    try {
      inner.seekToHandle(bitPos);
      out.print(indent); out.printf("// %s (%d bits %s)\n", bitPos, length, kind);
      int len = length;
      out.print(indent); out.print("## ");
      // Bits before the start inside the first byte print as '-'. For example, shift 3 and length
      // 10 give "## ---xxxxx xxxxx---".
      if (bitPos.getBitShift() != 0) {
        for (int i = bitPos.getBitShift(); i > 0; --i) {
          out.print('-');
        }
        int myLen = 8 - bitPos.getBitShift();
        if (myLen <= len) {
          len -= myLen;
          out.print(DwgUtils.toBinaryString(inner.readBits(myLen), myLen));
        }
        else {
          out.print(DwgUtils.toBinaryString(readBits(len), len));
          myLen -= len;
          len = 0;
          for (int i = myLen; i > 0; --i) {
            out.print('-');
          }
        }
        out.print(' ');
      }
      while (len >= 8) {
        out.printf("%s ", DwgUtils.toBinaryString(inner.readBits(8)));
        len -= 8;
      }
      // The last partial byte is padded with '-' up to 8 columns to keep the byte grid aligned.
      if (len > 0) {
        out.print(DwgUtils.toBinaryString(inner.readBits(len), len));
        for (int i = 8 - len; i > 0; --i) {
          out.print('-');
        }
      }
      out.println();

      /*
       * Print a nice "comment line" to refine the semantic info
       */
      switch (kind) {
        case String: {
          // Rereads the same range, this time as consecutive wide strings, stopping once the
          // position reaches the end of the range.
          inner.seekToHandle(bitPos);
          out.print(indent); out.print("// ");
          // Spaces matching the leading '-' markers so labels line up with the binary line.
          for (int i = bitPos.getBitShift(); i > 0; --i) {
            out.print(' ');
          }
          BitPosition stringPos = bitPos;
          final BitPosition endPos = bitPos.addBits(length);
          while (stringPos.compareBits(endPos) < 0) {
            String str = inner.readUnicodeString();
            final BitPosition newPos = inner.readPosition();
            if (!str.isEmpty()) {
              str = '"' + str + '"';
            }
            // Columns used by this string in the binary line: one per bit plus one per byte
            // separator. After subtracting the label and the '|', the padding is split with the
            // extra space in front. For example, 16 byte-aligned bits use 18 columns; the label
            // "\"ab\"" leaves 13, giving 7 spaces before and 6 after.
            int strLen = (int) (newPos.getRawBits() - stringPos.getRawBits() + newPos.getByteOffset() - stringPos.getByteOffset());
            strLen -= str.length() + 1;
            for (int i = (strLen + 1) / 2; i > 0; --i) out.print(' ');
            out.print(str);
            for (int i = strLen / 2; i > 0; --i) out.print(' ');
            out.print('|');
            stringPos = newPos;
          }
          out.println();
          break;
        }

        case Handle:
          try {
            // Works only when the wrapped stream is a DwgBitReader, since describeHandle exists
            // only there. Any other inner stream makes this cast throw ClassCastException, which
            // is not caught here.
            final DwgBitReader r = (DwgBitReader) inner;
            r.seekToHandle(bitPos);
            // A handle needs at least 8 bits (4-bit code and 4-bit counter), so fewer remaining
            // bits are not decoded.
            final BitPosition endPos = bitPos.addBits(length - 7);
            out.print(indent); out.print("// ");
            boolean more;
            BitPosition cursor = bitPos;
            for (int i = bitPos.getBitShift(); i > 0; --i) {
              out.print(' ');
            }
            BitPosition newPos;
            for (more = true; more && cursor.compareBits(endPos) < 0; cursor = newPos) {
              String s = r.describeHandle();
              // An unknown code means the following bits cannot be framed, so the label "<???>"
              // ends the loop.
              if (s == null) {
                s = "<???>";
                more = false;
              }
              newPos = r.readPosition();
              // Same centering as for strings, with bits/8 estimating the byte separators. For
              // example, 16 bits and a 6-character label leave 11 columns: 6 before, 5 after.
              final int strLen = (int) (newPos.getRawBits() - cursor.getRawBits()) + ((int) (newPos.getRawBits() - cursor.getRawBits())) / 8 - s.length() - 1;
              for (int i = (strLen + 1) / 2; i > 0; --i) out.print(' ');
              out.print(s);
              for (int i = strLen / 2; i > 0; --i) out.print(' ');
              out.print('|');
            }
          }
          catch (final EOFException ex) {
            Debug.error(ex);
          }
          finally {
            // Ends the label line even after an EOFException, so the next trace starts on a fresh
            // line.
            out.println();
          }
          break;
      }
    }
    finally {
      // Restores the saved position in every case, so tracing never changes what the caller reads
      // next.
      inner.seekToHandle(oldPos);
    }
  }

  /**
   * Shows each control character below 0x20 in caret style: 0x0a becomes "\J" and 0x00 becomes
   * "\@". Twice the length is the largest possible result.
   */
  private static String escapeControlChars(final String s) {
    int i = 2 * s.length();
    final StringBuilder sb = new StringBuilder(i);
    final StringCharacterIterator sci = new StringCharacterIterator(s);
    for (char c = sci.current(); c != StringCharacterIterator.DONE; c = sci.next()) {
      if (c < 0x20) {
        sb.append(String.format("\\%c", c + 0x40));
      }
      else {
        sb.append(c);
      }
    }
    return sb.toString();
  }
}
