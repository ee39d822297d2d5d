/*
 * Wraps a stream that starts with a bzip2 header as a streaming format with exactly one entry,
 * whose stream yields the decompressed bytes. getStream still returns the raw input that was
 * passed in.
 */
package de.torrino.util.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

import unnamed.Lists;

/**
 * FormatReader for bzip2 files
 */
class Bzip2FormatReader implements FormatDetector.FormatStreamInfo {

  private final InputStream stream;
  private final Collection<FormatDetector.FormatEntry> entries;

  public Bzip2FormatReader(InputStream in) throws IOException {
    this.stream = in;
    // Bzip2InputStream reads the header as soon as it is constructed, so a non-bzip2 or unreadable
    // stream fails here with an IOException.
    InputStream buffer = new Bzip2InputStream(in);
    // Detectors mark and reset the streams they probe, so the decompressed stream is buffered when
    // it cannot mark itself.
    if (!buffer.markSupported()) {
      buffer = new BufferedInputStream(buffer);
    }
    FormatDetector.FormatEntry fe = new FormatDetector.FormatEntry(buffer);
    this.entries = Lists.asList(fe);
  }

  @Override
  public FileFormat getFormat() {
    return FileFormat.BZip2;
  }

  @Override
  public InputStream getStream() {
    return this.stream;
  }

  @Override
  public boolean isStreaming() {
    return true;
  }

  @Override
  public Iterator<FormatDetector.FormatEntry> entries() {
    return this.entries.iterator();
  }
}
