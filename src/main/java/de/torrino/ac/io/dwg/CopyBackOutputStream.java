package de.torrino.ac.io.dwg;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * An output stream that remembers the last bytes written so these can be copied back again.
 */
public class CopyBackOutputStream extends ByteArrayOutputStream {
  public CopyBackOutputStream(final int minCapacity) {
    super(minCapacity);
  }

  /**
   * Appends count bytes copied from lastOffset bytes before the end. The buffer must already have
   * room for them, because this method does not grow it. If count exceeds lastOffset, the source
   * would overlap the target, so the copy goes in chunks of lastOffset bytes and the pattern
   * repeats: with last bytes "AB", appendCopy(2, 5) appends "ABABA".
   */
  public void appendCopy(final int lastOffset, final int count) {
    if (count <= lastOffset) {
      System.arraycopy(buf, this.count - lastOffset, buf, this.count, count);
      this.count += count;
    } else {
      final int fullOffsets = count / lastOffset;
      for (int i = 0; i < fullOffsets; i++) {
        appendCopy(lastOffset, lastOffset);
      }
      final int remainingOffset = count % lastOffset;
      if (remainingOffset > 0) {
        appendCopy(lastOffset, remainingOffset);
      }
    }

  }

  /**
   * Number of bytes written so far.
   *
   * @return byte count
   */
  public int getCount() {
    return count;
  }

  @Override
  public synchronized byte[] toByteArray() {
    // A full buffer is handed out itself rather than copied, so the caller shares that array with
    // this stream.
    if (count == buf.length) {
      return buf;
    }
    return super.toByteArray();
  }

  @Override
  public synchronized String toString() {
    return Arrays.toString(buf);
  }
}
