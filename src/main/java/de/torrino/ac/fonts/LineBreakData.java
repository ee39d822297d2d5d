package de.torrino.ac.fonts;

import de.torrino.ac.fonts.FontTypes.CharType;

import java.io.BufferedInputStream;
import java.io.CharArrayWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.InflaterInputStream;

/**
 * Helper class, capable of loading line break data and providing access to it.
 * <ul>
 * <li>{@link #LineBreakData()} set up a empty LineBreakData object,</li>
 * <li>{@link #load(InputStream)} will load the data for this object from the given InputStream (deflated),</li>
 * </ul>
 * Then, cached data can be retrieved:
 * <ul>
 * <li>{@link #getBreakClass(char) getBreakClass()} returns the {@link CharType} of a character,</li>
 * </ul>
 */
public class LineBreakData
{
  /**
   * The deflated data must start with these four bytes.
   */
  private static final byte[] MAGIC = { 'L', 'B', 'D', 'T'};
  private final Map<Integer, CharType> breaks = new TreeMap<Integer, CharType>();
  private String text;

  /**
   * Loads the line break information from the given InputStream.
   * The input is expected to be deflated.
   * @param in the InputStream to read from
   * @throws IOException if anything fails
   */
  public void load(InputStream in) throws IOException
  {
    // Old entries are dropped before reading. If reading fails, only the entries read so far
    // remain.
    breaks.clear();
    // Inflated layout: 4 magic bytes, version byte 0, a 0-terminated big-endian UTF-16 text, an
    // int count, then count pairs of int code and byte class.
    DataInputStream din = new DataInputStream(new InflaterInputStream(new BufferedInputStream(in)));
    try {
      for (byte magic : MAGIC) {
        if (din.readByte() != magic) throw new IOException("Not a line break data file!");
      }
      byte version = din.readByte();
      if (version != 0) throw new IOException("Unsupported version of line break data file: "+version);
      CharArrayWriter buffer = new CharArrayWriter(64);
      char ch;
      while ((ch = din.readChar())!=0) buffer.write(ch);
      this.text = buffer.toString();
      int numBreaks = din.readInt();
      for (int i = 0; i < numBreaks; i++) {
        int c = din.readInt();
        byte breakClass = din.readByte();
        // The byte is a CharType ordinal. A negative or too large value throws
        // ArrayIndexOutOfBoundsException, so the enum order must match the data.
        CharType brk = CharType.values()[breakClass];
        // A duplicate code keeps the last class read.
        breaks.put(c, brk);
      }
    } finally {
      // Closing din closes the wrapped streams too, including the caller's stream.
      din.close();
    }
  }

  /**
   * Returns the {@link CharType} of a given character
   * @param c the character to get the break class of
   * @return the type of the break. <code>null</code> if not defined.
   */
  public CharType getBreakClass(char c)
  {
    // The char is widened unchanged, so a surrogate is looked up as a single code unit.
    return getBreakClass((int) c);
  }

  /**
   * Returns the {@link CharType} of a given unicode code point
   * @param code the unicode code point to get the break class of
   * @return the type of the break. <code>null</code> if not defined.
   */
  public CharType getBreakClass(int code)
  {
    return breaks.get(code);
  }
}
