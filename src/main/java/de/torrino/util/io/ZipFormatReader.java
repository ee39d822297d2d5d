/*
 * Exposes a ZIP stream as its entries in archive order, without random access. The iterator shares
 * one ZipInputStream: hasNext advances to the next entry and next wraps it. Each entry's stream is
 * therefore that shared ZipInputStream, positioned at the current entry.
 */
package de.torrino.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File format reader for ZIP.
 * This does not support random access.
 */
class ZipFormatReader implements FormatDetector.FormatStreamInfo {

  private final InputStream stream;
  private final ZipInputStream zipStream;
  /**
   * Set by hasNext, so hasNext must be called exactly once before each next.
   */
  private ZipEntry currentEntry;

  ZipFormatReader(InputStream stream) {
    this.stream = stream;
    this.zipStream = new ZipInputStream(stream);
  }

  @Override
  public FileFormat getFormat() {
    return FileFormat.Zip;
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
    return new Iterator<FormatDetector.FormatEntry>() {

      @Override
      public boolean hasNext() {
        try {
          currentEntry = zipStream.getNextEntry();
          return currentEntry != null;
        }
        catch (IOException ioex) {
          // Read errors become unchecked, because Iterator methods cannot throw IOException.
          throw new IoRuntimeException("Error reading ZIP stream!", ioex);
        }
        catch (IllegalArgumentException iaex) {
          // An IllegalArgumentException from ZipInputStream is reported as an unsupported ZIP
          // format.
          throw new WrappedIoException("Unsupported ZIP format!", iaex);
        }
      }

      @Override
      public FormatDetector.FormatEntry next() {
        return createEntry();
      }

      public FormatDetector.FormatEntry createEntry() {
        // getSize is -1 when the entry header carries no size, and FormatEntry keeps that as -1.
        return new FormatDetector.FormatEntry(zipStream, currentEntry.getSize(), currentEntry.getName());
      }
    };
  }
}
