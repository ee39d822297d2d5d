package de.torrino.ac.io.dwg;

import java.io.IOException;

import unnamed.ByteSource;

/**
 * Reads the decoded pages of an R2007 container, with the value encodings of R2007.
 */
class ArrayDataReader extends ObjectReaderText implements DwgDataReader {

  /**
   * Creates a reader over the given bytes.
   *
   * @param data   the bytes
   * @param offset the number of bytes to skip at the start
   * @throws IOException the data cannot be read
   */
  ArrayDataReader(final ByteSource data, final int offset) throws IOException {
    // Adds no state; all reading comes from ObjectReaderText, and DwgDataReader only types it.
    super(data, offset);
  }
}
