/*
 * Checks that Lz77BlockDecoder.decode unpacks a whole packed range into an output array sized to
 * the expected length. One case is a run of literals only; the other adds a back reference that
 * copies bytes already written.
 */
package de.torrino.ac.io.dwg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/**
 * Tests the decompression of R2007 pages.
 */
class Lz77BlockDecoderTest {

  @Test
  void literalRunOnly() {
    // With the opcode byte 0x00 in front, the eight bytes after it come out unchanged.
    final byte[] packed = {0x00, 1, 2, 3, 4, 5, 6, 7, 8};
    final byte[] out = new byte[8];
    new Lz77BlockDecoder().decode(packed, 0, packed.length, out);
    assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, out);
  }

  @Test
  void literalRunThenBackReference() {
    // 8 literals, then opcode 0x43 0x00: copy 4 bytes from distance 4
    final byte[] packed = {0x00, 1, 2, 3, 4, 5, 6, 7, 8, 0x43, 0x00};
    // The output is 12 bytes: 8 literals plus 4 copied from 4 bytes back, which repeats 5, 6, 7,
    // 8.
    final byte[] out = new byte[12];
    new Lz77BlockDecoder().decode(packed, 0, packed.length, out);
    assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 5, 6, 7, 8}, out);
  }
}
