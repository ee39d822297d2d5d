package de.torrino.ac.io.dwg;

import java.io.IOException;

/**
 * Implementation of {@link ByteWriter} simply copying the bytes
 */
public class RawByteWriter implements ByteWriter {
  /**
   * Shared instance of this class
   */
  public static final ByteWriter INSTANCE = new RawByteWriter();

  @Override
  public void write(final CopyBackOutputStream out, final byte[] data) throws IOException {
    // The bytes are written unchanged.
    out.write(data);
  }
}
