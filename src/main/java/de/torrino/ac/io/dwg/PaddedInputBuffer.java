package de.torrino.ac.io.dwg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.ByteArrayStream;

/**
 * Create a buffer stream with padding in front
 */
public class PaddedInputBuffer extends ByteArrayStream {

  /**
   * Returns padding zero bytes followed by the whole stream content.
   */
  private static byte[] readPadded(
          InputStream source,
          int padding,
          int estimatedSize,
          boolean closeSourceStream
  ) throws IOException {
    estimatedSize += padding;
    // With no positive size estimate, the buffer starts at 64 KiB.
    ByteArrayOutputStream target = new ByteArrayOutputStream(estimatedSize > 0 ? estimatedSize : 65536);
    // pad
    for (; padding > 0; padding--) {
      target.write(0);
    }
    byte[] buffer = new byte[4096];
    int numBytes;
    // A read that returns 0 bytes ends the copy just as end of stream does.
    while ((numBytes = source.read(buffer)) > 0) {
      target.write(buffer, 0, numBytes);
    }
    // The source is closed only after a complete read, not when reading throws.
    if (closeSourceStream) {
      source.close();
    }
    return target.toByteArray();
  }

  /**
   * Create a buffer with padding in front
   *
   * @param source            InputStream to be read
   * @param padding           padding that will be added in the beginning
   * @param initialSize       approximate size of the stream
   * @param closeSourceStream flag whether the {@code source} stream shall be closed
   * @throws IOException if anything goes wrong
   */
  public PaddedInputBuffer(
          InputStream source,
          int padding,
          int initialSize,
          boolean closeSourceStream
  ) throws IOException {
    super(readPadded(source, padding, initialSize, closeSourceStream));
  }

  public PaddedInputBuffer(InputStream source, int padding, boolean closeSourceStream) throws IOException {
    // Starts with a 1 MiB size estimate.
    this(source, padding, 1024 * 1024, closeSourceStream);
  }
}
