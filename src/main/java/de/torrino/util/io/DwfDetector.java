package de.torrino.util.io;

import de.torrino.util.StreamUtil;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;

import unnamed.Pair;

/**
 * Detector for DWF
 */
public class DwfDetector implements FormatDetector {

  @Override
  public FormatStreamInfo detect(InputStream in, long size) {
    // A size of -1 means unknown; a known size below 12 cannot hold the header.
    if (size != -1 && size < 12) {
      return null;
    }

    byte[] signature = new byte[12];

    try {
      // Mark and reset as FormatDetector requires; the reset in finally also runs when readFully
      // fails.
      in.mark(signature.length);
      try {
        StreamUtil.readFully(in, signature);

        return parseDwfHeader(signature) != null ? new de.torrino.util.io.FormatStreamInfo(FileFormat.Dwf, in, size) : null;
      }
      finally {
        in.reset();
      }
    }
    catch (IOException e) {
      Debug.warn(e);
    }

    return null;
  }

  /**
   * Parses a DWF header of the form {@code (DWF Vnn.nn)}.
   * Signatures shorter than 12 bytes are rejected.
   *
   * @param signature the header
   * @return a pair of major and minor version, or {@code null} if this is no DWF header
   */
  public static Pair<Integer> parseDwfHeader(byte[] signature) {
    // Example: "(DWF V06.00)" gives major 6 and minor 0. Each byte is 0..255 as a code point here,
    // so only ASCII digits pass isDigit and toDigit stays in 0..9.
    if (signature.length < 12) return null;
    if (signature[0] != '(' || signature[1] != 'D' || signature[2] != 'W' || signature[3] != 'F' ||
            signature[4] != ' ' || signature[5] != 'V' ||
            !Character.isDigit(signature[6]) || !Character.isDigit(signature[7]) ||
            signature[8] != '.' ||
            !Character.isDigit(signature[9]) || !Character.isDigit(signature[10]) ||
            signature[11] != ')') {
      return null;
    }
    int major = 10 * toDigit(signature[6]) + toDigit(signature[7]);
    int minor = 10 * toDigit(signature[9]) + toDigit(signature[10]);
    return Pair.ofSame(major, minor);
  }

  private static int toDigit(byte b) {
    return b - '0';
  }

}
