/*
 * Immutable position in a bit stream, held as one absolute bit count. The byte offset (count / 8)
 * and the shift within that byte (count & 7) are derived from that count. Positions are built from
 * a bit count or from a byte and shift, and moved forward with addBits or addBytes. alignToByte
 * rounds a position up to the next byte. Equality and ordering use the raw count, so byte 3 shift
 * 5 equals bit 29.
 */
package unnamed;

public final class BitPosition implements Comparable
{

  private final long bitOffset;

  public BitPosition(long byteOffset, int bitShift)
  {
    // Byte 2 with shift 3 becomes bit 19.
    this(8 * byteOffset + bitShift);
  }

  public BitPosition(long bitOffset)
  {
    this.bitOffset = bitOffset;
  }

  /** Returns the position counted in bits. */
  public long getBitOffset()
  {
    return bitOffset;
  }

  public long getByteOffset()
  {
    return bitOffset / 8;
  }

  public int getBitShift()
  {
    return (int) (bitOffset & 7);
  }

  public BitPosition addBits(long n)
  {
    return new BitPosition(bitOffset + n);
  }

  public BitPosition addBytes(long n)
  {
    return addBits(n << 3);
  }

  /** Throws an IllegalStateException unless this position lies on a byte boundary. */
  public void checkAlignment()
  {
    if (getBitShift() != 0)
      throw new IllegalStateException("Position " + this + " is not byte aligned!");
  }

  public BitPosition alignToByte()
  {
    // An aligned position is returned unchanged; otherwise bit 19 (2:3) rounds up to byte 3, which
    // is bit 24.
    return (getBitShift() == 0) ? this : fromByteOffset(getByteOffset() + 1);
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }
    BitPosition that = (BitPosition) o;
    if (bitOffset != that.bitOffset)
    {
      return false;
    }
    return true;
  }

  public long getRawBits()
  {
    return this.bitOffset;
  }

  @Override
  public int hashCode()
  {
    return (int) (bitOffset ^ (bitOffset >>> 32));
  }

  @Override
  public String toString()
  {
    return String.format("%d:%d", getByteOffset(), getBitShift());
  }

  public int compareBits(BitPosition other)
  {
    return Long.compare(this.bitOffset, other.bitOffset);
  }

  public static BitPosition fromByteOffset(long byteOffset)
  {
    return new BitPosition(8 * byteOffset);
  }

  @Override
  public int compareTo(Object o)
  {
    return compareBits((BitPosition) o);
  }
}
