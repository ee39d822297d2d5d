package de.torrino.ac.io.dwg;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.ByteSentinelSearch;
import unnamed.ByteSource;

/**
 * Small helpers.
 */
@SuppressWarnings("WeakerAccess")
public final class DwgUtils {

  /**
   * Open a byte source for a stream.
   * File streams are accessed directly, other streams are loaded completely into a memory buffer.
   *
   * @param is      the stream to be loaded
   * @param padding number of bytes before the DWG header
   * @return a {@link ByteSource} containing the data
   * @throws java.io.IOException if reading fails
   */
  public static ByteSource openStream(final InputStream is, final int padding) throws IOException {
    // File streams are mapped or read in place, so the padding applies only to the buffered path
    // below.
    if (is instanceof FileInputStream) {
      return new MappedFileSource((FileInputStream) is);
    }
    // The stream stays open; the caller still owns it.
    return new PaddedInputBuffer(is, padding, false);
  }

  /**
   * Default sync pattern after section table
   * <p>
   * 95 A0 4E 28 99 82 1A E5 5E 41 E0 5F 9D 3A 4D 00
   */
  public static final ByteSentinelSearch SYNC_AFTER_LOCATORS = new ByteSentinelSearch(
          0x95, 0xa0, 0x4e, 0x28, 0x99, 0x82, 0x1a, 0xe5,
          0x5e, 0x41, 0xe0, 0x5f, 0x9d, 0x3a, 0x4d, 0x00
  );

  /**
   * Default sync pattern before first section
   * <p>
   * {@code CF 7B 1F 23 FD DE 38 A9 5F 7C 68 B8 4E 6D 33 5F}
   *
   * @see #SYNC_AFTER_LOCATORS
   */
  public static final ByteSentinelSearch SYNC_BEFORE_HEADER = new ByteSentinelSearch(
          0xcf, 0x7b, 0x1f, 0x23, 0xfd, 0xde, 0x38, 0xa9,
          0x5f, 0x7c, 0x68, 0xb8, 0x4e, 0x6d, 0x33, 0x5f
  );

  public static final ByteSentinelSearch SYNC_AFTER_HEADER = new ByteSentinelSearch(
          0x30, 0x84, 0xe0, 0xdc, 0x02, 0x21, 0xc7, 0x56,
          0xa0, 0x83, 0x97, 0x47, 0xb1, 0x92, 0xcc, 0xa0
  );

  public static final ByteSentinelSearch SYNC_BEFORE_CLASSES = new ByteSentinelSearch(
          0x8d, 0xa1, 0xc4, 0xb8, 0xc4, 0xa9, 0xf8, 0xc5,
          0xc0, 0xdc, 0xf4, 0x5f, 0xe7, 0xcf, 0xb6, 0x8a
  );

  public static final ByteSentinelSearch SYNC_AFTER_CLASSES = new ByteSentinelSearch(
          0x72, 0x5e, 0x3b, 0x47, 0x3b, 0x56, 0x07, 0x3a,
          0x3f, 0x23, 0x0b, 0xa0, 0x18, 0x30, 0x49, 0x75
  );

  /**
   * {@code 1F 25 6D 07 D4 36 28 28 9D 57 CA 3F 9D 44 10 2B}
   */
  public static final ByteSentinelSearch SYNC_BEFORE_PREVIEW = new ByteSentinelSearch(
          0x1f, 0x25, 0x6d, 0x07, 0xd4, 0x36, 0x28, 0x28,
          0x9d, 0x57, 0xca, 0x3f, 0x9d, 0x44, 0x10, 0x2b
  );

  /**
   * {@code E0 DA 92 F8 2B C9 D7 D7 62 A8 35 C0 62 BB EF D4}
   */
  public static final ByteSentinelSearch SYNC_AFTER_PREVIEW = new ByteSentinelSearch(
          0xe0, 0xda, 0x92, 0xf8, 0x2b, 0xc9, 0xd7, 0xd7,
          0x62, 0xa8, 0x35, 0xc0, 0x62, 0xbb, 0xef, 0xd4
  );

  /**
   * Create a binary representation of an 8 bit integer
   *
   * @param value the value to be converted
   * @return the binary representation, always containing 8 chars
   */
  public static String toBinaryString(int value) {
    return toBinaryString(value, 8);
  }

  /**
   * Create a binary representation of an integer
   *
   * @param value        the value to be converted
   * @param numberOfBits the size of the value to be converted
   *                     (limited to the low-order {@code numberOfBits} bits
   *                     of the specified value)
   * @return the binary representation with {@code numberOfBits} chars
   */
  public static String toBinaryString(int value, int numberOfBits) {
    // Zero bits give an empty string.
    if (numberOfBits == 0) {
      return "";
    }
    StringBuilder sb = new StringBuilder(numberOfBits);

    // Starts at the highest requested bit; higher bits of value are ignored. Example:
    // toBinaryString(5, 4) gives "0101".
    int mask = 1 << (numberOfBits - 1);

    while (--numberOfBits >= 0) {
      sb.append((mask & value) != 0 ? "1" : "0");
      mask >>>= 1;
    }

    return sb.toString();
  }

  public static String toHexDump(byte[] data) {
    return toHexDump(data, 16);
  }

  public static String toHexDump(byte[] data, int bytesPerLine) {
    return toHexDump(data, 0, data.length, bytesPerLine);
  }

  /**
   * Indices in the line trailers count from the start of the dump, not from offset. With 16 bytes
   * per line, the first line ends " // 0 - 15". If bytesPerLine is zero or less, all bytes go on
   * one line without trailers. A length of zero gives an empty string.
   */
  public static String toHexDump(byte[] data, int offset, int length, int bytesPerLine) {
    StringBuilder dump = new StringBuilder();
    for (int i = 0; i < length; i++) {
      // Negative bytes also print as two hex digits, for example ff.
      dump.append(String.format("%02x ", data[offset + i]));

      if (bytesPerLine > 0 && (i + 1) % bytesPerLine == 0) {
        dump.append(String.format(" // %8d - %8d\n", i - bytesPerLine + 1, i));
      }
    }

    // add remainder to the end
    if (bytesPerLine > 0 && length % bytesPerLine != 0) {
      if (length % bytesPerLine != 0) {
        // Pads the last partial line with three blanks per missing byte so its trailer lines up.
        // Example: 20 bytes at 16 per line get 12 blanks and " // 16 - 19".
        for (int i = bytesPerLine - length % bytesPerLine; i > 0; i--) {
          dump.append("   ");
        }
      }
      dump.append(String.format(" // %8d - %8d\n", length / bytesPerLine * bytesPerLine, length - 1));
    }

    return dump.toString();
  }

  /**
   * Reads bits at a given position of a bit stream.
   */
  public interface BitSource {
    /**
     * Reads bits at a position.
     *
     * @param position the absolute bit position
     * @param count    the number of bits, at most 16
     * @return the bits, the first one highest
     * @throws EOFException the position lies behind the data
     */
    int bitsAt(long position, int count) throws EOFException;
  }

  /**
   * Finds the string stream of a part of an R2007 or later file. The last bit in front of
   * {@code end} tells whether there is one; the 16 bit words in front of that flag give its size
   * in bits, 15 bits a word, the highest bit set where another word precedes.
   *
   * @param bits      the data
   * @param end       the bit position behind the flag, where the handle data begin
   * @param longSizes whether sizes may take up to four words (R2010 and later), else two
   * @return the bit position where the strings start, or {@code -1} if there are none
   * @throws EOFException the positions lie outside the data
   */
  public static long findStringStream(final BitSource bits, final long end, final boolean longSizes)
          throws EOFException {
    // The flag is the single bit right in front of end.
    long position = end - 1;
    if (bits.bitsAt(position, 1) == 0) {
      return -1L;
    }
    // The first size word sits directly in front of the flag.
    position -= 16;
    int word = rawShortAt(bits, position);
    long size = word & 0x7fff;
    // Every further word is read 16 bits earlier and supplies the next 15 size bits while the
    // previous word has its high bit set.
    for (int shift = 15; (word & 0x8000) != 0; shift += 15) {
      // With long sizes, shifts of 15, 30 and 45 allow at most four words; a fifth word is
      // rejected.
      if (shift > (longSizes ? 45 : 15)) {
        throw new EOFException("String stream size too long");
      }
      position -= 16;
      word = rawShortAt(bits, position);
      // without long sizes the second word counts with all its 16 bits
      size |= (long) (longSizes ? word & 0x7fff : word) << shift;
      if (!longSizes) {
        break;
      }
    }
    // The strings start size bits before the first bit of the size words. Example: word 0x0040
    // gives 64 bits, so the result is end - 1 - 16 - 64 = end - 81.
    return position - size;
  }

  private static int rawShortAt(final BitSource bits, final long position) throws EOFException {
    // Little endian: the low byte comes first and the high byte 8 bits later.
    return bits.bitsAt(position, 8) | bits.bitsAt(position + 8, 8) << 8;
  }
}
