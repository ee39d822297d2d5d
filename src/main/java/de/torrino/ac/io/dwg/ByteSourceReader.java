package de.torrino.ac.io.dwg;

import java.io.IOException;

import unnamed.ByteSource;

/**
 * Reads the sections of an R2004 type container, with the value encodings of R2004.
 */
class ByteSourceReader extends ObjectReaderExt implements DwgDataReader {

  /**
   * Null until setSource is called; reading the section bytes does not use it.
   */
  private ByteSource source;

  /**
   * Creates a reader over the given bytes.
   *
   * @param data   the bytes
   * @param offset the number of bytes to skip at the start
   * @throws IOException the data cannot be read
   */
  ByteSourceReader(final ByteSource data, final int offset) throws IOException {
    super(data, offset);
  }

  /**
   * Sets the source of the whole file these section bytes were taken from.
   *
   * @param source the file source
   */
  void setSource(final ByteSource source) {
    // Separate from the constructor's data, which holds only the section bytes; this holds the
    // whole file.
    this.source = source;
  }

  /**
   * Gets the source of the whole file these section bytes were taken from.
   *
   * @return the file source, may be {@code null}
   */
  ByteSource getSource() {
    return source;
  }
}
