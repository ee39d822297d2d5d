/*
 * Decompresses bzip2 data through a bzip2 input stream class looked up by name when this class
 * loads, so that library is optional. The constructor consumes the two-byte "BZ" magic from the
 * raw stream. It then checks the block-size marker, "h" plus a digit, with mark and reset so those
 * two bytes are still there for the delegate. Only single-byte read is forwarded to the delegate.
 */
package de.torrino.util.io;

import de.torrino.util.debug.Debug;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

/**
 * An input stream for bzip2 files.
 */
public class Bzip2InputStream extends InputStream {

  /**
   * Null when the class could not be loaded or its constructor could not be reached; every later
   * constructor call then fails with an IOException.
   */
  private static Class<?> bzip2Class;

  static {
    try {
      bzip2Class = Class.forName("org.apache.tools.bzip2.CBZip2InputStream");
    }
    catch (Throwable ex) {
      bzip2Class = null;
    }
  }

  private final InputStream delegate;

  public Bzip2InputStream(InputStream in) throws IOException {
    if (bzip2Class == null) {
      throw new IOException("Jakarta bzip2 classes not available!");
    }

    // The delegate is handed the stream positioned after "BZ", so these two bytes are read and
    // discarded here.
    int b0 = in.read();
    int b1 = in.read();
    if (b0 != 'B' || b1 != 'Z') {
        throw new IOException("Not in bzip2 format!");
    }
    BufferedInputStream bis = new BufferedInputStream(in);
    // mark(2) followed by reset puts the marker, e.g. "h9", back for the delegate to read.
    bis.mark(2);
    b0 = bis.read();
    b1 = bis.read();
    if (b0 == 'h' && b1 >= '0' && b1 <= '9') {
      bis.reset();
      try {
        this.delegate = (InputStream)bzip2Class.getConstructor(InputStream.class).newInstance(bis);
      }
      catch (Exception e) {
        Debug.error(e);
        // A missing or inaccessible constructor disables bzip2 for all later instances.
        if (!(e instanceof InvocationTargetException)) {
          bzip2Class = null;
        }
        throw new IOException("Problems accessing constructor!\n" + e);
      }
    }
    else {
      throw new IOException("Not in bzip2 format!");
    }
  }

  @Override
  public int read() throws IOException {
    return this.delegate.read();
  }
}
