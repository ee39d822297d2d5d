/*
 * Recognises DWG data by a six-byte ASCII version header: "AC" followed by four digits, where the
 * fourth character may also be a dot. The stream is marked first and reset in finally, so it is
 * left unchanged whether detection succeeds, rejects or fails with an IOException.
 */
package de.torrino.util.io;

import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Detection of DWG files
 */
class DwgDetector implements FormatDetector {

  @Override
  public FormatStreamInfo detect(InputStream in, long size) {
    byte[] signature = new byte[6];
    in.mark(signature.length);

    try {
      // A single read may return fewer than six bytes even when more data follows; such a short
      // read counts as no match.
      int n = in.read(signature);
      if (n != signature.length) {
        return null;
      }
      String s = new String(signature, StandardCharsets.US_ASCII);
      if (!s.startsWith("AC") ||
              !Character.isDigit(s.charAt(2)) ||
              !(Character.isDigit(s.charAt(3)) || '.' == s.charAt(3)) ||
              !Character.isDigit(s.charAt(4)) ||
              !Character.isDigit(s.charAt(5))) {
        return null;
      }

      return new de.torrino.util.io.FormatStreamInfo(FileFormat.Dwg, in, size);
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
