/*
 * Recognises text DXF by the first line within the first 64 bytes: either group code 0 followed by
 * a line "SECTION", or the comment code 999. TextStreams.prepare runs before mark, and the
 * 256-byte read is reset in finally, so later detectors start at the same position.
 */
package de.torrino.util.io;

import de.torrino.util.TextStreams;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;

/**
 * Detection of DXF files
 */
class DxfDetector implements FormatDetector {

  @Override
  public FormatDetector.FormatStreamInfo detect(InputStream in, long size) {
    try {
      TextStreams.prepare(in);
    }
    catch (IOException aex) {
      Debug.error(aex);
      return null;
    }

    in.mark(256);
    byte[] signature = new byte[256];

    try {
      int n = in.read(signature);
      // More than 64 bytes must arrive in this one read; shorter files and short reads are both
      // rejected.
      if (n <= 64) {
        return null;
      }

      String text = new String(signature, 0, 64, "ascii");
      // CRLF, LF and CR all end a line; for example "  0\r\nSECTION\r\n" gives the lines "  0" and
      // "SECTION".
      String[] lines = text.split("\r\n|\n|\r");

      if (lines.length <= 0) {
        return null;
      }

      String line = lines[0].trim();
      boolean isDxf = false;

      try {
        // A non-numeric first line throws here and leaves isDxf false, so the stream is rejected.
        int type = Integer.parseInt(line);
        switch (type) {
          case 0:
            isDxf = lines.length > 1 && "SECTION".equalsIgnoreCase(lines[1].trim());
            break;
          case 999:
            isDxf = true;
            break;
        }
      }
      catch (NumberFormatException e) {
        /* ignore this */
      }

      if (!isDxf) {
        return null;
      }

      return new de.torrino.util.io.FormatStreamInfo(FileFormat.TextDxf, in, size);
    }
    catch (IOException iox) {
      Debug.info(iox);
      return null;
    }
    finally {
      try {
        in.reset();
      }
      catch (IOException ioex) {
        Debug.error(ioex);
      }
    }
  }
}
