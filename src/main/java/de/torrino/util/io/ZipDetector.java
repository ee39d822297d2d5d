/*
 * Detects ZIP data by the local file header signature "PK", 3, 4 and returns a streaming reader
 * over the entries.
 */
package de.torrino.util.io;

import java.io.InputStream;

/**
 * Detector for ZIP.
 */
class ZipDetector extends SignatureDetector {
  ZipDetector() {
    super('P', 'K', 3, 4);
  }

  @Override
  public FormatStreamInfo detect(InputStream in, long length) {
    if (matchesSignature(in)) {
      return new ZipFormatReader(in);
    }
    return null;
  }
}
