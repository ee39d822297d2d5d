/*
 * Tests Lz77Decompressor.INSTANCE writing unpacked bytes into a CopyBackOutputStream, from which
 * its back references also read. It also covers failure on cut-off input and the plain copy made
 * by RawByteWriter.
 */
package de.torrino.ac.io.dwg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Tests the decompression of R2004 section pages.
 */
class Lz77DecompressorTest {

  @Test
  void literalsThenBackReference() throws IOException {
    // 4 literals, then a copy of 4 bytes from distance 4, then the end opcode 0x11
    final byte[] packed = {0x01, 'a', 'b', 'c', 'd', 0x5c, 0x00, 0x11, 0x00, 0x00};
    // The 16 given here is more than the 8 bytes this input produces.
    final CopyBackOutputStream out = new CopyBackOutputStream(16);
    Lz77Decompressor.INSTANCE.write(out, packed);
    assertArrayEquals("abcdabcd".getBytes(StandardCharsets.US_ASCII), out.toByteArray());
  }

  @Test
  void truncatedDataFails() {
    // The literal run is cut off after "b", so the decompressor runs out of input and throws
    // IOException.
    final byte[] packed = {0x01, 'a', 'b'};
    assertThrows(IOException.class, () -> Lz77Decompressor.INSTANCE.write(new CopyBackOutputStream(16), packed));
  }

  @Test
  void rawWriterCopiesBytes() throws IOException {
    final byte[] data = {1, 2, 3};
    final CopyBackOutputStream out = new CopyBackOutputStream(3);
    // RawByteWriter passes the bytes through unchanged.
    RawByteWriter.INSTANCE.write(out, data);
    assertArrayEquals(data, out.toByteArray());
  }
}
