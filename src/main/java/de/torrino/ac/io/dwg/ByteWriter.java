package de.torrino.ac.io.dwg;

import java.io.IOException;

/**
 * An interface that writes its data somewhere
 */
public interface ByteWriter {
  /**
   * Write the given data
   *
   * @param target the output stream for sending the data off
   * @param data   data to be written
   * @throws IOException on write errors
   */
  void write(CopyBackOutputStream target, byte[] data) throws IOException;
}
