/*
 * Tests DwgUtils.findStringStream, which works backwards from the end bit of an object's data to
 * the start of its strings, and the search for SYNC_BEFORE_HEADER. bits() wraps the bytes in a
 * BitStream and returns a BitSource that seeks to an absolute bit position and reads count bits
 * from there. The second argument is the bit just past the flag bit, the top bit of the last byte.
 */
package de.torrino.ac.io.dwg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.torrino.ac.fonts.FontTypes;

import java.io.EOFException;

import org.junit.jupiter.api.Test;

import unnamed.BitPosition;
import unnamed.BitStream;
import unnamed.ByteArrayStream;

/**
 * Tests finding the string stream of R2007 and later objects.
 */
class DwgUtilsTest {

  private static DwgUtils.BitSource bits(final int... bytes) throws EOFException {
    final byte[] data = new byte[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      data[i] = (byte) bytes[i];
    }
    final BitStream stream = new BitStream(new BitStream.Context(new ByteArrayStream(data), FontTypes.DEFAULT_ENCODING),
            0L, 8L * data.length);
    return (position, count) -> {
      stream.seek(new BitPosition(position));
      return stream.readBits(count);
    };
  }

  /**
   * Traced: the flag is bit 40 and the 16-bit size 24 sits in bits 24 to 39, so the strings start
   * at 40 - 16 - 24 = 0.
   */
  @Test
  void sizeWordInFrontOfFlag() throws EOFException {
    // 24 bits of strings, the size 24 as raw short, then the set flag bit
    assertEquals(0L, DwgUtils.findStringStream(bits('a', 'b', 'c', 0x18, 0x00, 0x80), 41, false));
  }

  @Test
  void clearedFlagMeansNoStrings() throws EOFException {
    // The flag at bit 16 is clear, so the result is -1.
    assertEquals(-1L, DwgUtils.findStringStream(bits(0x18, 0x00, 0x00), 17, false));
  }

  /**
   * The flag is bit 32; the word in bits 16 to 31 has its top bit set, so a second word follows in
   * bits 0 to 15, and the start is 0 - (3 + 65536) = -65539.
   */
  @Test
  void secondWordGivesHighBits() throws EOFException {
    // words 0x8003 then 0x0002 give 3 + (2 << 15) bits in front of the second word
    assertEquals(-(3L + (2L << 15)), DwgUtils.findStringStream(bits(0x02, 0x00, 0x03, 0x80, 0x80), 33, false));
  }

  @Test
  void headerSentinelIsFoundBehindOtherBytes() {
    final byte[] data = {0x41, 0x43, (byte) 0xcf, 0x7b, 0x1f, 0x23, (byte) 0xfd, (byte) 0xde, 0x38, (byte) 0xa9,
        0x5f, 0x7c, 0x68, (byte) 0xb8, 0x4e, 0x6d, 0x33, 0x5f};
    // indexOf returns the offset where the sentinel begins, after the two bytes in front of it.
    assertEquals(2, DwgUtils.SYNC_BEFORE_HEADER.indexOf(data));
  }

  /**
   * Every word in front of the flag at bit 80 has its top bit set, so the chain of words runs off
   * the start of the data and the read fails.
   */
  @Test
  void tooManyWordsFail() {
    assertThrows(EOFException.class, () -> DwgUtils.findStringStream(
            bits(0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0x03, 0x80, 0x80), 81, true));
  }
}
