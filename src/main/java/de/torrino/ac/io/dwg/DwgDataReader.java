package de.torrino.ac.io.dwg;

import java.io.EOFException;

/**
 * A {@link DwgBitStream} over the bytes of a section, which also reads the raw values of the
 * section's page and map structures.
 */
public interface DwgDataReader extends DwgBitStream {

  /**
   * Reads a raw little endian int (RL).
   *
   * @return the value
   */
  default int readInt() {
    // This reads a raw value, whereas DwgReader.readInt reads a bit long (BL) outside the file
    // container.
    return readRawInt();
  }

  /**
   * Skips the given number of bits.
   *
   * @param count the number of bits
   * @throws EOFException not enough data
   */
  default void skip(final long count) throws EOFException {
    // The count is in bits here, whereas DwgReader.skip takes bytes and multiplies them by 8.
    seekBits(count);
  }

  /**
   * Reads bytes into a part of the given array.
   *
   * @param data   the array to fill
   * @param offset the first index to fill
   * @param length the number of bytes
   */
  default void readBytes(final byte[] data, final int offset, final int length) {
    readBytesRange(data, offset, length);
  }
}
