/*
 * Lists the recognised formats, each holding a detector that examines the start of a stream and
 * returns stream info or null. detectFormat tries the constants in declaration order and returns
 * the first hit, so bzip2, gzip and zip are checked before the drawing and font formats. Detectors
 * built from a configurable signature are told their own constant by the enum constructor.
 */
package de.torrino.util.io;

import de.torrino.util.debug.Debug;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.FileHeaders;

/**
 * Enumeration of file formats.
 */
public enum FileFormat implements FormatDetector, FileHeaders {
  /**
   * Signature "BZh"; on a match the decompressing reader is built, and a failure while building it
   * is logged as a warning and treated as no match.
   */
  BZip2(new SignatureDetector('B', 'Z', 'h') {
    @Override
    public FormatStreamInfo detect(InputStream in, long size) {
      if (matchesSignature(in)) {
        try {
          return new Bzip2FormatReader(in);
        }
        catch (IOException ioex) {
          Debug.warn(ioex);
          return null;
        }
      }
      return null;
    }
  }),

  /**
   * 31 and 139 are the two gzip magic bytes; a failure while building the gzip info is logged and
   * yields null.
   */
  GZip(new SignatureDetector(31, 139) {
    @Override
    public FormatStreamInfo detect(InputStream in, long size) {
      if (matchesSignature(in)) {
        try {
          return new GZipStreamInfo(in);
        }
        catch (IOException e) {
          Debug.error(e);
        }
      }
      return null;
    }
  }),

  Zip(new ZipDetector()),

  TextDxf(new DxfDetector()),

  BinaryDxf(new ConfigurableSignatureDetector(BINARY_DXF)),

  Shx_1_0(new ConfigurableSignatureDetector(SHAPES_1_0)),
  Shx_1_1(new ConfigurableSignatureDetector(SHAPES_1_1)),
  ShxBigfont_1_0(new ConfigurableSignatureDetector(BIGFONT_1_0)),
  ShxUnicode_1_0(new ConfigurableSignatureDetector(UNIFONT_1_0)),

  Dwg(new DwgDetector()),
  Dwf(new DwfDetector()),

  Sab(new SabFormatDetector()),
  Sat(new SatFormatDetector())

  ;


  /**
   * Cached, because values() returns a new array on each call.
   */
  private static final FileFormat[] FORMATS = values();

  private final FormatDetector detector;

  FileFormat(FormatDetector detector) {
    this.detector = detector;

    if (detector instanceof ConfigurableSignatureDetector) {
      // hook up this format into the signature detector
      ((ConfigurableSignatureDetector) detector).setFormat(this);
    }
  }

  @Override
  public FormatStreamInfo detect(InputStream in, long size) {
    return this.detector.detect(in, size);
  }

  public static FormatStreamInfo detectFormat(InputStream in, long size) {
    // Detectors mark and reset, so a stream without mark support is wrapped once here and that
    // single wrapper is shared by all detectors.
    if (!in.markSupported()) {
      in = new BufferedInputStream(in);
    }
    for (FileFormat f : FORMATS) {
      FormatStreamInfo fsi = f.detect(in, size);
      if (fsi != null) return fsi;
    }
    return null;
  }
}
