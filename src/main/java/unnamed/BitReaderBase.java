/*
 * Decodes the BitDecoder value kinds on top of a BitStream. The bit-coded reads start with a 2-bit
 * code that selects a constant, a short form or a full value. Full values are assembled byte by
 * byte, lowest byte first, and doubles are rebuilt from their 64 IEEE bits. readDoubleWithDefault
 * replaces only the low bytes of a given default, so successive values can share high bytes. Every
 * read advances the shared stream, so calls must follow the encoded order.
 */
package unnamed;

import de.torrino.cad.InvalidVersionException;
import de.torrino.cad.UnexpectedGroupException;

public abstract class BitReaderBase implements BitDecoder
{

  protected final BitStream stream;

  protected BitReaderBase(BitStream impl)
  {
    this.stream = impl;
  }

  public BitPosition readPosition()
  {
    return stream.getPosition();
  }

  public char readChar()
  {
    return (char) stream.readBits(8);
  }


  /**
   * Reads a bit short: a 2 bit code, followed by the value if the code requires it.
   */
  @Override
  public short readBitShort()
  {
    // Code 0 reads a full 16-bit value, 1 a single byte, 2 means 0 and 3 means 256; readBits(2)
    // can only yield 0..3.
    switch (stream.readBits(2))
    {
      case 0:
        return readRawShort();
      case 1:
        return (short) readChar();
      case 2:
        return 0;
      case 3:
        return 256;
      default:
        throw new UnexpectedGroupException("Can't reach here!");
    }
  }

  public short readRawShort()
  {
    int b1 = stream.readBits(8);
    int b2 = stream.readBits(8);
    // Little endian: bytes 0x34 then 0x12 give 0x1234.
    return (short) ((b2 << 8) | b1);
  }

  public int readRawInt()
  {
    int b1 = stream.readBits(8);
    int b2 = stream.readBits(8);
    int b3 = stream.readBits(8);
    int b4 = stream.readBits(8);
    return (b4 << 24) | (b3 << 16) | (b2 << 8) | b1;
  }

  @Override
  public int readBitLong()
  {
    switch (stream.readBits(2))
    {
      case 0:
        return readRawInt();
      case 1:
        return (short) readChar();
      case 2:
        return 0;
      case 3:
        throw new InvalidVersionException("de.torrino.dwg.BitReader.err!InvalidValue", Integer.valueOf(3));
      default:
        throw new UnexpectedGroupException("Can't reach here!");
    }
  }

  @Override
  public double readBitDouble()
  {
    switch (stream.readBits(2))
    {
      case 0:
        return readRawDouble();
      case 1:
        return 1.0;
      case 2:
        return 0.0;
      case 3:
        throw new InvalidVersionException("de.torrino.dwg.BitReader.err!InvalidValue", Integer.valueOf(3));
      default:
        throw new UnexpectedGroupException("Can't reach here!");
    }
  }

  public long readRawLong()
  {
    // Each 32-bit half is masked to unsigned, so a negative low word cannot fill the high bits
    // with ones; the low word comes first in the stream.
    long lo = readRawInt() & 0xffffffffL;
    long hi = readRawInt() & 0xffffffffL;
    return (hi << 32) | lo;
  }

  @Override
  public double readRawDouble()
  {
    return Double.longBitsToDouble(readRawLong());
  }

  @Override
  public Vector3D readPoint3D()
  {
    return new Vector3(readBitDouble(), readBitDouble(), readBitDouble());
  }

  @Override
  public double readDoubleWithDefault(final double defaultValue)
  {
    final int bytes;
    final long orMask;
    switch (stream.readBits(2))
    {
      case 0:
        return defaultValue;
      case 1:
        bytes = 4;
        orMask = 0xffffffff00000000L;
        break;
      case 2:
        bytes = 6;
        orMask = 0xffff000000000000L;
        break;
      case 3:
        return readRawDouble();
      default:
        throw new UnexpectedGroupException("Can't reach here!");
    }
    // Codes 1 and 2 keep the default's upper 4 or 2 bytes and replace the rest. With code 2, two
    // bytes are read first into bits 32..47. In both cases the next four bytes then fill bits
    // 0..31.
    long result = Double.doubleToLongBits(defaultValue) & orMask;
    if (bytes > 4)
    {
      result |= ((long) stream.readBits(8)) << 32;
      result |= ((long) stream.readBits(8)) << 40;
    }
    result |= stream.readBits(8);
    result |= ((long) stream.readBits(8)) << 8;
    result |= ((long) stream.readBits(8)) << 16;
    result |= ((long) stream.readBits(8)) << 24;
    return Double.longBitsToDouble(result);
  }
}
