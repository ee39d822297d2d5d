package de.torrino.util.io;

import java.io.InputStream;
import java.util.Iterator;

/**
 * An interface for detecting input stream formats.
 * The detection might fail and returns a {@code null} object.
 * <p>
 * A detector MUST leave the input stream in the same condition it was when it was passed.
 * When the detector has read some bytes, the stream must be reset using
 * {@link InputStream#reset()}; this assumes that the stream is able to reset.
 * To be sure that the stream can reset for an arbitrary number of bytes,
 * a call to {@link InputStream#mark(int)} is expected before:
 * <pre>
 * try {
 *    s.mark(n);
 *    // ... do you awful stuff
 * }
 * finally {
 *   s.reset();
 * }
 * </pre>
 * <p>
 * If an input stream does not support reset, you can use {@link java.io.BufferedInputStream}
 * to wrap the input stream. This is done at the highest level; the detector SHOULD not have to
 * take care.
 */
public interface FormatDetector {

  /**
   * Returns null if the format is not recognised; size is -1 when unknown. The stream must be left
   * as it was passed.
   */
  FormatStreamInfo detect(InputStream in, long size);


  /**
   * Information about a format and the stream.
   */
  interface FormatStreamInfo {
    FileFormat getFormat();
    InputStream getStream();
    boolean isStreaming();

    /**
     * Returns an object for iterating over all entries in the format in the order
     * they are sorted in the stream.
     *
     * @return an iterator over the entries
     * @see FormatEntry
     */
    Iterator<FormatEntry> entries();
  }


  /**
   * Information about entries in a format.
   */
  class FormatEntry {
    /**
     * -1 means unknown size; the name may be null, e.g. for the single bzip2 entry.
     */
    private final long size;
    private final InputStream stream;
    private final String name;

    public FormatEntry(InputStream stream, long size, String name) {
      // Any negative size is stored as -1.
      this.size = size < 0 ? -1 : size;
      this.stream = stream;
      this.name = name;
    }

    public FormatEntry(InputStream stream, long size) {
      this(stream, size, null);
    }

    public FormatEntry(InputStream stream) {
      this(stream, -1);
    }

    public long getSize() {
      return this.size;
    }

    public InputStream getStream() {
      return this.stream;
    }

    public String getName() {
      return this.name;
    }
  }

}
