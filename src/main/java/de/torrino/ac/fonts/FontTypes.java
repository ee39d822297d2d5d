package de.torrino.ac.fonts;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Text encodings of drawings and fonts, and the line break types of characters.
 */
public final class FontTypes
{
  /**
   * Windows code page 1252, the encoding of drawings that name no other.
   */
  public static final FontEncoding DEFAULT_ENCODING = of("ANSI_1252", "windows-1252");

  /**
   * ISO 8859-1, which maps each byte to the code point of the same value.
   */
  public static final FontEncoding Latin1 = new FontEncoding("ISO_8859_1", StandardCharsets.ISO_8859_1);

  /**
   * TrueType fonts are indexed by Unicode, whose first 256 code points are those of Latin-1.
   */
  public static final FontEncoding TTF_ENCODING = Latin1;

  /**
   * Little-endian UTF-16, two bytes per character.
   */
  public static final FontEncoding UNICODE = new FontEncoding("UNICODE", StandardCharsets.UTF_16LE);

  /**
   * The single byte table of standard fonts, built from the default encoding.
   */
  public static final TableEncoding TABLE = tableOf("STANDARD", DEFAULT_ENCODING);

  /** Japanese big fonts (code page 932). */
  public static final FontEncoding BIGFONT_ENCODING = of("ANSI_932", "Shift_JIS");
  /** Simplified Chinese big fonts (code page 936). */
  public static final FontEncoding GBCBIG_ENCODING = of("ANSI_936", "GBK");
  /** Traditional Chinese big fonts (code page 950). */
  public static final FontEncoding CHINESET_ENCODING = of("ANSI_950", "Big5");
  /** Korean big fonts (code page 949). */
  public static final FontEncoding WHGTXT_ENCODING = of("ANSI_949", "EUC-KR");
  /** Cyrillic fonts (code page 1251). */
  public static final FontEncoding CYRILLIC = of("ANSI_1251", "windows-1251");
  /** Hebrew fonts (code page 1255). */
  public static final FontEncoding HEBREW = of("ANSI_1255", "windows-1255");

  private FontTypes()
  {
  }

  /**
   * A text encoding that turns bytes into characters through a Java charset.
   */
  public static class FontEncoding
  {
    private final String name;
    private final Charset charset;

    /**
     * Creates an encoding.
     * @param name the name of the encoding
     * @param charset the charset that decodes the bytes
     */
    public FontEncoding(String name, Charset charset)
    {
      this.name = name;
      this.charset = charset;
    }

    /**
     * Decodes len bytes of data from off.
     */
    public String decode(byte[] data, int off, int len)
    {
      // A range outside data throws; bytes the charset cannot map become its replacement
      // character.
      return new String(data, off, len, charset);
    }

    /**
     * Decodes one byte code.
     * @return the character, or {@code '\uffff'} if the byte alone stands for none
     */
    public char decodeChar(byte code)
    {
      String s = new String(new byte[] { code }, charset);
      return s.length() == 1 && s.charAt(0) != '\ufffd' ? s.charAt(0) : '\uffff';
    }

    /**
     * Encodes text into bytes.
     */
    public byte[] encode(String text)
    {
      // Characters the charset cannot encode become its replacement bytes.
      return text.getBytes(charset);
    }

    /**
     * Tells whether the encoding maps no codes at all.
     */
    public boolean isEmpty()
    {
      // A charset based encoding always maps codes, so this is always false here.
      return false;
    }

    @Override
    public String toString()
    {
      return name;
    }
  }

  /**
   * A single byte encoding given by a table of characters, indexed by the unsigned byte.
   */
  public static class TableEncoding extends FontEncoding
  {
    private final char[] table;

    /**
     * Creates a table encoding.
     * @param name the name of the encoding
     * @param table the characters of the byte codes from 0 on; codes beyond it have none
     */
    public TableEncoding(String name, char[] table)
    {
      // The charset given to the superclass is not used by this class, whose decode, decodeChar
      // and encode all go through the table.
      super(name, StandardCharsets.ISO_8859_1);
      // Cloned, so later changes to the caller's array do not reach the encoding.
      this.table = table.clone();
    }

    @Override
    public String decode(byte[] data, int off, int len)
    {
      StringBuilder sb = new StringBuilder(len);
      for (int i = off; i < off + len; i++) {
        char c = decodeChar(data[i]);
        sb.append(c != '\uffff' ? c : '?');
      }
      return sb.toString();
    }

    @Override
    public char decodeChar(byte code)
    {
      // Masking gives the unsigned index: byte -1 gives 255.
      int index = code & 0xff;
      return index < table.length ? table[index] : '\uffff';
    }

    @Override
    public byte[] encode(String text)
    {
      // One byte per char, so a surrogate pair gives two bytes; characters missing from the table
      // become '?'.
      byte[] result = new byte[text.length()];
      for (int i = 0; i < result.length; i++) {
        result[i] = '?';
        // A linear search where the first matching code wins if a character occurs more than once;
        // the cost is text length times table length.
        for (int j = 0; j < table.length; j++) {
          if (table[j] == text.charAt(i)) {
            result[i] = (byte) j;
            break;
          }
        }
      }
      return result;
    }

    @Override
    public boolean isEmpty()
    {
      return table.length == 0;
    }
  }

  /**
   * Line break types: breaks fall after a blank (SP), before and after ideographs (ID), and before
   * an operator (OP) that follows no other operator. Stored break data holds their ordinals.
   */
  public enum CharType { XX, SP, ID, OP }

  /**
   * Decodes one byte code through an encoding.
   * @return the character, or {@code '\uffff'} if the code has none
   */
  public static char decodeChar(byte code, FontEncoding encoding)
  {
    // Goes through the encoding's own method, so TableEncoding lookups apply.
    return encoding.decodeChar(code);
  }

  /**
   * Decodes len bytes of data from off through an encoding.
   */
  public static String decode(byte[] data, int off, int len, FontEncoding encoding)
  {
    return encoding.decode(data, off, len);
  }

  /**
   * Decodes all bytes of data through an encoding.
   */
  public static String decode(byte[] data, FontEncoding encoding)
  {
    return encoding.decode(data, 0, data.length);
  }

  /**
   * Returns the line break type of a character.
   */
  public static CharType classify(char c)
  {
    // isSpaceChar adds no-break spaces such as U+00A0, which isWhitespace leaves out.
    if (Character.isWhitespace(c) || Character.isSpaceChar(c)) return CharType.SP;
    if (Character.isIdeographic(c)) return CharType.ID;
    Character.UnicodeScript script = Character.UnicodeScript.of(c);
    // Kana and Hangul are not ideographic by isIdeographic, so they are added here to break like
    // ideographs.
    if (script == Character.UnicodeScript.HIRAGANA || script == Character.UnicodeScript.KATAKANA
        || script == Character.UnicodeScript.HANGUL) return CharType.ID;
    int type = Character.getType(c);
    // For example '+' is a math symbol and '-' is dash punctuation.
    if (type == Character.MATH_SYMBOL || type == Character.DASH_PUNCTUATION) return CharType.OP;
    // Anything else gets XX, which gives no break of its own.
    return CharType.XX;
  }

  /**
   * Creates an encoding from a charset name; a charset the platform lacks falls back to Latin-1.
   */
  private static FontEncoding of(String name, String charsetName)
  {
    // On fallback the name is kept, so toString still shows, say, ANSI_932 while bytes decode as
    // Latin-1.
    Charset charset = Charset.isSupported(charsetName) ? Charset.forName(charsetName) : StandardCharsets.ISO_8859_1;
    return new FontEncoding(name, charset);
  }

  /**
   * Builds the 256 entry table of a single byte encoding.
   */
  private static TableEncoding tableOf(String name, FontEncoding encoding)
  {
    // 256 entries cover every unsigned byte, so decodeChar's bounds check never fails for this
    // table.
    char[] table = new char[256];
    for (int i = 0; i < table.length; i++) {
      table[i] = encoding.decodeChar((byte) i);
    }
    return new TableEncoding(name, table);
  }
}
