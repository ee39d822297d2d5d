/*
 * Reads bits and bytes from a bit stream over byte data, checking bit order across byte
 * boundaries, seeking to bit positions, gathering short reads, and rejecting seeks outside a
 * slice.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import java.io.EOFException;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Tests the bit stream that DWG data is decoded through.
 */
class BitStreamTest
{
  /**
   * Each int becomes one byte, and the stream covers all 8 × n bits from offset 0.
   */
  private static BitStream streamOf(int... bytes) throws EOFException
  {
    byte[] data = new byte[bytes.length];
    for (int i = 0; i < bytes.length; i++)
      data[i] = (byte) bytes[i];
    return new BitStream(new BitStream.Context(new ByteArrayStream(data), null), 0, 8L * data.length);
  }

  @Test
  void readsBitsMostSignificantFirstAcrossBytes() throws EOFException
  {
    BitStream stream = streamOf(0b1010_1100, 0b0101_0011);
    // The top three bits of 1010_1100 are 101.
    assertEquals(0b101, stream.readBits(3));
    // five bits left of the first byte, then two of the second
    assertEquals(0b01100_01, stream.readBits(7));
    // Ten bits have been read, which is byte 1, bit 2.
    assertEquals(new BitPosition(1, 2), stream.getPosition());
    // The last six bits of 0101_0011 are 010011.
    assertEquals(0b01_0011, stream.readBits(6));
  }

  @Test
  void seekToBitOffsetContinuesThere() throws EOFException
  {
    BitStream stream = streamOf(0xFF, 0b0011_0000);
    // Bits 2 and 3 of 0011_0000 are both 1.
    stream.seek(new BitPosition(1, 2));
    assertEquals(0b11, stream.readBits(2));
  }

  @Test
  void readBytesCollectsShortReads() throws EOFException
  {
    byte[] data = {1, 2, 3, 4, 5, 6, 7, 8};
    ByteArrayStream whole = new ByteArrayStream(data);
    // answers short reads that stop at 4-byte boundaries, as a stream read may
    ByteSource paged = new ByteSource()
    {
      public int byteAt(long pos)
      {
        return whole.byteAt(pos);
      }

      public int readBytesAt(long pos, byte[] buf, int ofs, int len)
      {
        // Each read stops at the next 4-byte boundary, so asking for five bytes from 0 returns
        // four, and the next read from 4 returns the fifth.
        return whole.readBytesAt(pos, buf, ofs, Math.min(len, 4 - (int) (pos % 4)));
      }

      public long length()
      {
        return data.length;
      }
    };
    BitStream stream = new BitStream(new BitStream.Context(paged, null), 0, 8L * data.length);
    byte[] buf = new byte[5];
    // readBytes must keep reading after a short read until all five bytes are filled.
    stream.readBytes(buf, 0, 5);
    assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, buf);
  }

  @Test
  void seekOutsideTheStreamFails() throws EOFException
  {
    BitStream stream = streamOf(1, 2, 3).slice(8, 8);
    // Bit 4 of byte 0 lies before bit 8, and byte 3 lies past the three bytes of data, so both
    // seeks fail.
    assertThrows(EOFException.class, () -> stream.seek(new BitPosition(0, 4)));
    assertThrows(EOFException.class, () -> stream.seek(new BitPosition(3, 0)));
  }
}
