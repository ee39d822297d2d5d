package de.torrino.ac.fonts;

import de.torrino.ac.database.CharLookup;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import unnamed.ShxFont;

/**
 * Font read from DVFT binary data: a 4-byte magic, two floats, a u16 glyph count and that many
 * CharGlyph records.
 */
public class DvftFont extends AbstractFont implements CharLookup
{
  protected static final byte[] MAGIC = { (byte) 'D', (byte) 'V', (byte) 'F', (byte) 't'};
  protected float ascent;
  protected float charWidth;
  protected Map<Integer, CharGlyph> glyphs;

  /**
   * Creates a font
   * @param fileName the font file name
   * @param description the font description
   * @param fin the binary DVFT data
   * @throws IOException if anything fails
   */
  public DvftFont(String fileName, String description, InputStream fin) throws IOException
  {
    super(fileName, description);
    byte[] magic = new byte[MAGIC.length];
    // A single read must deliver all four magic bytes, otherwise the input is rejected.
    if (fin.read(magic) < magic.length) throw new IOException("No font file!");
    for (int i = 0; i < MAGIC.length; i++) {
      if (magic[i]!=MAGIC[i]) throw new IOException("No font file!");
    }
    this.ascent = readFloat(fin);
    this.charWidth = readFloat(fin);
    int numGlyphs = readUnsignedShort(fin);
    this.glyphs = new HashMap<Integer, CharGlyph>(numGlyphs, 1.5f);
    for (int i = 0; i < numGlyphs; i++) {
      CharGlyph glyph = new CharGlyph(fin);
      // Codes are map keys, so a later glyph with the same code replaces the earlier one.
      addGlyph(glyph);
    }
  }

  /**
   * Adds a glyph to this font
   * @param glyph the glyph to add
   */
  public void addGlyph(CharGlyph glyph)
  {
    this.glyphs.put(glyph.getCode(), glyph);
  }

  /**
   * Tries to find a glyph for a specific unicode character code.
   * @param code the unicode character code
   * @param scale the scale for the glyph
   * @return the glyph or <code>null</code> if no glyph was found
   */
  public Glyph findGlyph(Integer code, double scale)
  {
    GlyphOutline dg = this.glyphs.get(code);
    // At scale 1.0 the stored glyph itself is returned. Any other scale wraps it in a new
    // ScaledGlyph on each call.
    if (dg != null) return scale != 1.0 ? new ScaledGlyph(dg, scale) : dg;
    return null;
  }

  @Override
  public Glyph getGlyph(int code, double scale)
  {
    return findGlyph(code, scale);
  }

  @Override
  public Glyph resolveGlyph(int code, double scale, Glyph defaultGlyph)
  {
    Glyph glyph = getGlyph(code, scale);
    return glyph != null ? glyph : defaultGlyph;
  }

  /**
   * Reads a {@link java.io.DataInput#readUnsignedShort() unsigned short} from the given InputStream.
   * @param in the stream to read from
   * @return the read value
   * @throws IOException if anything failed
   */
  protected static int readUnsignedShort(InputStream in) throws IOException
  {
    int ch1 = in.read();
    int ch2 = in.read();
    // End of stream makes either byte -1, which turns the OR negative. The value is big-endian:
    // bytes 0x01,0x02 give 258.
    if ((ch1 | ch2) < 0) throw new EOFException();
    return (ch1 << 8) | ch2;
  }

  protected static float readFloat(InputStream in) throws IOException
  {
    // The high half is read first, because Java evaluates operands left to right. For example,
    // 0x3F80 then 0x0000 gives 1.0f.
    return Float.intBitsToFloat((readUnsignedShort(in) << 16) | readUnsignedShort(in));
  }

  //
  // Metriken
  //

  @Override
  public double getCharHeight(double scale)
  {
    // A constant that ignores the font data: scale 3 gives -5.0.
    return -10.0/6.0 * scale;
  }

  @Override
  public double getCharWidth(double scale)
  {
    // The width is the second header float times scale.
    return this.charWidth * scale;
  }

  /**
   * {@inheritDoc}
   * <p/>
   * This implementation returns the set of keys of the glyph map.
   */
  @Override
  public Set<Integer> getGlyphCodes()
  {
    // This is a live view of the map keys, so it reflects later addGlyph calls.
    return this.glyphs.keySet();
  }

  @Override
  public boolean hasGlyph(int code)
  {
    return this.glyphs.containsKey(code);
  }

  //
  // Display tools
  //

  @Override
  public char charAt(int code)
  {
    // Only codes 0..254 are decoded through the file-name-based encoding; everything else defers
    // to the superclass.
    if (code<0 || code>=255) return super.charAt(code);
    FontTypes.FontEncoding encoding = ShxFont.charsetForName(getFileName());
    if (encoding==null) return super.charAt(code);
    char c = FontTypes.decodeChar((byte) code, encoding);
    // 0xFFFF marks a code without a mapping
    return c != '\uffff' ? c : super.charAt(code);
  }

  @Override
  public String toString()
  {
    return String.format("DVFT font %s", getFileName());
  }
}
