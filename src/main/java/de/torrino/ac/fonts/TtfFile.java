/*
 * Reads selected tables of a TrueType file in one forward pass and exposes the metrics, style bits
 * and name strings found there. The constructor opens the file. parse reads the table directory,
 * sorts the records by offset and visits the head, hhea, OS/2 and name tables in file order. It
 * moves to each table through a position-counting stream that cannot move back. Every value is
 * read big-endian, and any short read or skip throws. The name records are kept together with a
 * raw copy of the string storage, which NameRecord decodes on demand by platform and encoding id.
 */
package de.torrino.ac.fonts;

import de.torrino.cad.UnexpectedGroupException;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Parser for TrueType font files.
 * All parsing is done with {@link #TtfFile(File)}.
 */
public class TtfFile implements MetricsSource
{
  /**
   * The first four bytes of a plain TrueType file, version 0x00010000; parse rejects every other
   * value.
   */
  private final static byte[] TRUE_TYPE_TAG = {0, 1, 0, 0};
  private final static byte[] TTC_TAG = asciiBytes("ttcf");
  /**
   * Orders table records by ascending offset so that parse can reach each table with forward-only
   * seeks.
   */
  private final static Comparator<TableRecord> TABLE_BY_OFFSET = (t1, t2) -> t1.offset<t2.offset ? -1 : (t1.offset>t2.offset ? 1 : 0);
  private final static Comparator<NameSpan> SPAN_BY_OFFSET = (t1, t2) -> t1.offset()<t2.offset() ? -1 : (t1.offset()>t2.offset() ? 1 : 0);
  private final String path;

  // parsed data
  // head
  private int unitsPerEm;
  /**
   * Bounding box from the head table, in signed font units.
   */
  private int xMin, yMin, xMax, yMax;
  // OS/2
  private int fsSelection;
  /**
   * Ascender and descender from the OS/2 table; getAscent and getDescent return the hhea values
   * instead.
   */
  private int ascender, descender;
  private int weight;
  private int widthClass, styleFlags;
  private int xHeight, capHeight;
  // hhea
  private int hheaAscender, hheaDescender, hheaLineGap;
  // name
  private byte[] stringStorage;
  /**
   * Stays null until a name table has been read; getFontFamily and getFullFontName iterate over
   * it.
   */
  private List<NameRecord> nameRecords;
  /**
   * Empty for name format 0 and filled for format 1.
   */
  private List<IndexedNameRecord> indexedRecords;

  /**
   * Creates a font, gathering data from the given file.
   * @param file the file to read from
   * @throws IOException if anything fails
   */
  public TtfFile(File file) throws IOException
  {
    this.path = file.toString();
    // The try-with-resources closes the stream even when parse throws, so a file that fails
    // half-way leaves no open handle.
    InputStream _in = Files.newInputStream(file.toPath());
    try (InputStream in = _in) {
      // The wrapper lets readName and seekTo ask for the current byte position, counted from the
      // file start where the table offsets are measured.
      parse(new de.torrino.util.CountingInputStream(in));
    }
  }

  /**
   * Returns the file that was parsed
   * @return the parsed file
   */
  public String getPath()
  {
    return this.path;
  }

  /**
   * Returns the path of the parsed file as the name of the metrics.
   */
  @Override
  public String getName()
  {
    return this.path;
  }

  /**
   * Returns the ascender of the "hhea" table.
   */
  @Override
  public int getAscent()
  {
    return this.hheaAscender;
  }

  /**
   * Returns the descender of the "hhea" table, which the file stores as a negative value.
   */
  @Override
  public int getDescent()
  {
    // A stored descender of -200 gives 200.
    return Math.abs(this.hheaDescender);
  }

  /**
   * Returns the line gap of the "hhea" table.
   */
  @Override
  public int getLeading()
  {
    return this.hheaLineGap;
  }

  public boolean isItalic()
  {
    // Tests bit 0 of fsSelection, while isBold tests bit 5.
    return (fsSelection & (1<<0)) != 0;
  }

  public boolean isBold()
  {
    return (fsSelection & (1<<5)) != 0;
  }

  /**
   * Returns the weight, as read from the "OS/2" table
   * @return the weight
   */
  public int getWeight()
  {
    return weight;
  }

  /**
   * Returns the width class, as read from the "OS/2" table
   * @return the width class
   */
  public int getWidthClass()
  {
    return widthClass;
  }

  /**
   * Returns the style flags, as read from the "OS/2" table
   * @return the style flags
   */
  public int getStyleFlags()
  {
    return styleFlags;
  }

  private void parse(de.torrino.util.CountingInputStream in) throws IOException
  {
    byte[] fileVersion = new byte[4];
    readFully(in, fileVersion);
    // Only the plain TrueType version is accepted; any other first four bytes, including the
    // collection tag, throw.
    if (Arrays.equals(TRUE_TYPE_TAG, fileVersion)) {
      // this is a simple TrueType file
      int numTables = readUnsignedShort(in);
      // skip searchRange, entrySelector and rangeShift
      skipBytes(in, 6);
      // The directory follows the 12-byte header: 4 version bytes, 2 for numTables and 6 skipped.
      List<TableRecord> tableRecords = readTableRecords(in, numTables);
      // The directory need not list tables in file order, and without this sort a table lying
      // before one already read would make seekTo throw.
      Collections.sort(tableRecords, TABLE_BY_OFFSET);
      // Tables other than these four are passed over. Each handled table must start at or after
      // the point where the previous read ended.
      for (TableRecord t : tableRecords) {
        if ("head".equals(t.tag)) {
          seekTo(in, t.offset);
          readHead(in);
        } else if ("hhea".equals(t.tag)) {
          seekTo(in, t.offset);
          readHhea(in);
        } else if ("OS/2".equals(t.tag)) {
          seekTo(in, t.offset);
          readOs2(in, t.length);
        } else if ("name".equals(t.tag)) {
          seekTo(in, t.offset);
          readName(in);
        }
      }
    } else {
      throw new IOException("Unsupported file version!");
    }
  }

  private void readHead(InputStream in) throws IOException
  {
    // skip version, revision, checksum adjustment, magic number and flags
    skipBytes(in, 18);
    // After the 18 skipped bytes, unitsPerEm sits at byte 18 of the table. The 16 date bytes then
    // bring the bounding box to byte 36.
    this.unitsPerEm = readUnsignedShort(in);
    // skip created and modified dates
    skipBytes(in, 16);
    this.xMin = readShort(in);
    this.yMin = readShort(in);
    this.xMax = readShort(in);
    this.yMax = readShort(in);
  }

  private void readHhea(InputStream in) throws IOException
  {
    // skip version
    skipBytes(in, 4);
    // Ascender, descender and line gap follow the 4-byte version as signed 16-bit values.
    this.hheaAscender = readShort(in);
    this.hheaDescender = readShort(in);
    this.hheaLineGap = readShort(in);
  }

  private void readOs2(InputStream in, int tableLength) throws IOException
  {
    // skip version and average char width
    skipBytes(in, 4);
    // Weight sits at byte 4 of the table, width class at 6 and style flags at 8.
    this.weight = readShort(in);
    this.widthClass = readUnsignedShort(in);
    this.styleFlags = readUnsignedShort(in);
    // skip the fields before fsSelection
    skipBytes(in, 52);
    // The 10 bytes read plus 52 skipped place fsSelection at byte 62. After 4 more skipped bytes,
    // the ascender and descender follow at 68 and 70.
    this.fsSelection = readUnsignedShort(in);
    // skip first and last char index
    skipBytes(in, 4);
    this.ascender = readShort(in);
    this.descender = readShort(in);
    // skip line gap, Windows ascent and descent
    skipBytes(in, 6);
    // xHeight and capHeight are only read when the table is longer than 86 bytes; otherwise they stay
    // 0.
    if (tableLength > 86) {
      // skip code page ranges
      skipBytes(in, 8);
      // 78 bytes read or skipped plus the 8 skipped here place xHeight at byte 86 and capHeight at
      // 88.
      this.xHeight = readShort(in);
      this.capHeight = readShort(in);
    }
  }

  private void readName(de.torrino.util.CountingInputStream in) throws IOException
  {
    // The position is taken before the format field because the string storage offset is relative
    // to the table start.
    long tableStart = in.getPosition();
    int formatType = readUnsignedShort(in);
    switch(formatType) {
      case 0: // simple version
      case 1: // LanguageTag
        int count = readUnsignedShort(in);
        // For example, a table starting at 1000 with a storage offset of 300 keeps its strings
        // from absolute position 1300 on.
        long stringOffset = tableStart + readUnsignedShort(in);
        this.nameRecords = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
          // Each record is 12 bytes: six unsigned shorts.
          this.nameRecords.add(new NameRecord(in));
        }
        switch (formatType) {
          case 0:
            this.indexedRecords = Collections.emptyList();
            break;
          case 1:
            // Format 1 appends a count and then one 4-byte length/offset pair per language tag;
            // these pairs also point into the string storage.
            int numIndexedRecords = readUnsignedShort(in);
            this.indexedRecords = new ArrayList<>(numIndexedRecords);
            for (int i = 0; i < numIndexedRecords; i++) {
              this.indexedRecords.add(new IndexedNameRecord(i, in));
            }
            break;
          default:
            throw new UnexpectedGroupException("This should not happen!"); // No, compiler doesn't know.
        }
        // end becomes the largest offset plus length over all records, so only as much storage is
        // read as some record reaches. Spans (0,10) and (10,20) give 30, and no records give 0 and
        // an empty array.
        int end = 0;
        List<NameSpan> spans = new ArrayList<>(this.nameRecords.size() + this.indexedRecords.size());
        spans.addAll(this.nameRecords);
        spans.addAll(this.indexedRecords);
        Collections.sort(spans, SPAN_BY_OFFSET);
        for (NameSpan s : spans) {
          int e2 = s.offset() + s.length();
          if (e2 > end) end = e2;
        }
        // The storage must not start before the current position, or seekTo throws.
        seekTo(in, stringOffset);
        this.stringStorage = readBytes(in, end);
        return;
      default:
        throw new IOException("Unknown Nameing Table format: "+formatType);
    }
  }

  private List<TableRecord> readTableRecords(InputStream in, int numTables) throws IOException
  {
    List<TableRecord> ret = new ArrayList<TableRecord>(numTables);
    for (int i = 0; i < numTables; i++) {
      ret.add(new TableRecord(in));
    }
    return ret;
  }

  private static void seekTo(de.torrino.util.CountingInputStream in, long offset) throws IOException
  {
    long position = in.getPosition();
    // The counting stream cannot rewind, so a target behind the current position fails instead of
    // reading the wrong bytes.
    if (position > offset) throw new IOException("Cannot seek backward!");
    skipBytes(in, (int) (offset-position));
  }

  private static void readFully(InputStream in, byte[] buffer) throws IOException
  {
    // A single read call must fill the whole buffer; if it returns fewer bytes, the result is an
    // EOFException.
    if (in.read(buffer)!=buffer.length) throw new EOFException("Cannot read tag!");
  }

  private static byte[] readBytes(InputStream in, int count) throws IOException
  {
    byte[] ret = new byte[count];
    readFully(in, ret);
    return ret;
  }

  private static void skipBytes(InputStream in, int count) throws IOException
  {
    // Likewise, a single skip call must skip exactly count bytes.
    if (in.skip(count) != count) throw new EOFException("Cannot skipData!");
  }

  private static int readByte(InputStream in) throws IOException
  {
    int b = in.read();
    // -1 marks the end of the stream and becomes an EOFException, so the multi-byte readers never
    // combine -1 into a value.
    if (b < 0) throw new EOFException("Failed to read more bytes!");
    return b;
  }

  private static byte[] asciiBytes(String s)
  {
    byte[] ret = new byte[s.length()];
    for (int i = 0; i < ret.length; i++) {
      ret[i] = (byte) s.charAt(i);
    }
    return ret;
  }

  private static String readTag(InputStream in) throws IOException
  {
    byte[] raw = readBytes(in, 4);
    // The tag bytes are decoded with the ascii charset, giving strings such as "head" or "OS/2"
    // that parse compares against.
    return new String(raw, "ascii");
  }

  private static int readUnsignedShort(InputStream in) throws IOException
  {
    // Big-endian, giving 0 to 65535; bytes 0xFF 0xFE give 65534.
    return (readByte(in)<<8) | readByte(in);
  }

  private static short readShort(InputStream in) throws IOException
  {
    // The same bytes cast to short keep the sign, so 0xFF 0xFE give -2.
    return (short) ((readByte(in)<<8) | readByte(in));
  }

  private static int readInt(InputStream in) throws IOException
  {
    int ret = 0;
    for (int i = 0; i < 4; i++) {
      // Shifts in four bytes, most significant first; values of 2^31 or more come out negative.
      ret = (ret<<8) | readByte(in);
    }
    return ret;
  }

  private String decodeUnicode(int offset, int length, int encoding) throws UnsupportedEncodingException
  {
    // Every Unicode-platform encoding id from 0 to 6 is decoded as UTF-16BE; any other id throws.
    switch (encoding) {
      case 0: // Unicode_1_0
      case 1: // Unicode_1_1
      case 2: // ISO_IEC_10646
        return new String(stringStorage, offset, length, "UTF-16BE");
      case 3: // Unicode_2_0_BMP
      case 4: // Unicode_2_0_Full
      case 5: // Unicode_Variation
      case 6: // Unicode_Full
        return new String(stringStorage, offset, length, "UTF-16BE");
      default:
        throw new UnsupportedEncodingException("Unknown Unicode encoding "+encoding);
    }
  }

  private String decodeMac(int offset, int length, int encoding) throws UnsupportedEncodingException
  {
    switch (encoding) {
      case 0: // Roman
        // Only Roman (id 0) is decoded, using Java's MacRoman charset.
        return new String(stringStorage, offset, length, "MacRoman");
      default:
        throw new UnsupportedEncodingException("Unsupported Mac encoding: "+encoding);
    }
  }

  private String decodeWindows(int offset, int length, int encoding) throws UnsupportedEncodingException
  {
    String charsetName;
    // Symbol and BMP both decode as UTF-16BE and id 10 as UTF-32BE; ids 7 to 9 and all others
    // throw. new String also throws UnsupportedEncodingException when the runtime lacks the named
    // charset.
    switch (encoding) {
      case 0: // Symbol
      case 1: // Unicode_BMP
        charsetName = "UTF-16BE";
        break;
      case 2: // ShiftJIS
        charsetName = "Shift-JIS";
        break;
      case 3: // PRC
        charsetName = "GB18030";
        break;
      case 4: // BIG5
        charsetName = "BIG5";
        break;
      case 5: // Wansung
        charsetName = "MS949";
        break;
      case 6: // Johab
        charsetName = "JOHAB";
        break;
      case 10: // MS_Unicode_Full
        charsetName = "UTF-32BE";
        break;
      default:
        throw new UnsupportedEncodingException("Unsupported windows encoding: "+encoding);
    }
    return new String(stringStorage, offset, length, charsetName);
  }

  /**
   * Returns the font family name, as retrieved from the "name" table
   * @return the font family name
   */
  public String getFontFamily()
  {
    // Returns the first Windows-platform family record that decodes. Records that fail to decode
    // are printed and skipped, and if none matches, UnexpectedGroupException is thrown.
    for (NameRecord nameRecord : this.nameRecords) {
      if (nameRecord.getNameId() == NameId.FontFamily && nameRecord.getPlatformId() == 3) {
        try {
          return nameRecord.getValue();
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }
    }
    throw new UnexpectedGroupException("No font family found!");
  }

  /**
   * Returns the font name, as retrieved from the "name" table
   * @return the font specific name
   */
  public String getFullFontName()
  {
    // Same search as getFontFamily, but for the full font name.
    for (NameRecord nameRecord : this.nameRecords) {
      if (nameRecord.getNameId() == NameId.FullFontName && nameRecord.getPlatformId() == 3) {
        try {
          return nameRecord.getValue();
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }
    }
    throw new UnexpectedGroupException("No full font name found!");
  }

  /**
   * Returns the font flags: bit 0 is set for bold, bit 1 for italic fonts.
   * @return the font flags
   */
  public int getFlags()
  {
    int flags = 0;
    // Maps the OS/2 bits to this method's own layout: bold and italic together give 3, italic
    // alone gives 2.
    if (isBold()) flags |= 1<<(0);
    if (isItalic()) flags |= 1<<(1);
    return flags;
  }

  /**
   * Each constant's ordinal equals its name id code, which NameRecord uses to map codes, so
   * reordering the constants breaks that mapping.
   */
  public enum NameId {
    CopyrightNotice,
    FontFamily,
    FontSubfamily,
    FontIdentifier,
    FullFontName,
    VersionString,
    PostscriptFontName,
    Trademark,
    Manufacturer,
    Designer,
    Description,
    UrlVendor,
    UrlDesigner,
    LicenseDescription,
    UrlLicenseInfo,
    TypographicFamily,
    TypographicSubfamily,
    MacCompatibleFullFontName,
    SampleText,
    PostscriptCidFindfontName,
    WwsFamilyName,
    WwsSubfamilyName,
    LightBackgroundPalette,
    DarkBackgroundPalette,
  }

  /**
   * Offset and length into the string storage, shared so that both record kinds can be measured
   * together when sizing the storage.
   */
  private static interface NameSpan {
    int offset();
    int length();
  }

  /**
   * An inner class, so getValue and getRawBytes can read the enclosing file's stringStorage, to
   * which offset is relative.
   */
  public class NameRecord implements NameSpan
  {
    final int platformId;
    final int encodingId;
    final int languageId;
    final int nameIdCode;
    final NameId nameId;
    final int length;
    final int offset;

    NameRecord(InputStream in) throws IOException
    {
      this.platformId = readUnsignedShort(in);
      this.encodingId = readUnsignedShort(in);
      this.languageId = readUnsignedShort(in);
      this.nameIdCode = readUnsignedShort(in);
      this.length = readUnsignedShort(in);
      this.offset = readUnsignedShort(in);
      NameId[] ids = NameId.values();
      // The enum has 24 constants, so any code of 24 or more leaves nameId null.
      this.nameId = nameIdCode>=0 && nameIdCode < ids.length ? ids[nameIdCode] : null;
    }

    public int getPlatformId()
    {
      return this.platformId;
    }

    public NameId getNameId()
    {
      return this.nameId;
    }

    @Override
    public int offset()
    {
      return this.offset;
    }

    @Override
    public int length()
    {
      return this.length;
    }

    public String getValue() throws UnsupportedEncodingException
    {
      // The platform id selects the decoder and the encoding id selects the charset; platform 2
      // and any other unknown id throw.
      switch (this.platformId) {
        case 0:
          return decodeUnicode(this.offset, this.length, this.encodingId);
        case 1: // Macintosh
          return decodeMac(this.offset, this.length, this.encodingId);
        // platform 2 (ISO) is deprecated.
        case 3: // Windows
          return decodeWindows(this.offset, this.length, this.encodingId);
        default:
          throw new UnsupportedEncodingException("Unsupported platform "+this.platformId);
      }
    }

    public byte[] getRawBytes()
    {
      byte[] ret = new byte[this.length];
      System.arraycopy(stringStorage, this.offset, ret, 0, this.length);
      return ret;
    }

    @Override
    public String toString()
    {
      String string;
      try {
        // Falls back to the raw byte list when decoding fails, so an unknown encoding does not
        // make toString throw.
        string = '"'+getValue()+'"';
      } catch (UnsupportedEncodingException ignore) {
        string = Arrays.toString(getRawBytes());
      }
      // Shows the NameId, or the numeric code when it is unknown, followed by the platform,
      // encoding and language ids.
      return String.format("%s (%d,%d,%d): %s",
                           this.nameId!=null ? this.nameId : this.nameIdCode,
                           this.platformId, this.encodingId, this.languageId,
                           string
                          );
    }
  }

  private class IndexedNameRecord implements NameSpan
  {
    final int id;
    final int length;
    final int offset;

    IndexedNameRecord(int id, InputStream in) throws IOException
    {
      // Language-tag ids start at 0x8000, so the third record (index 2) gets 0x8002.
      this.id = 0x8000+id;
      this.length = readUnsignedShort(in);
      this.offset = readUnsignedShort(in);
    }


    @Override
    public int offset()
    {
      return this.offset;
    }

    @Override
    public int length()
    {
      return this.length;
    }
  }

  private static class TableRecord
  {
    final String tag;
    final int offset;
    final int length;
    TableRecord(InputStream in) throws IOException
    {
      // Each directory entry is 16 bytes: 4 for the tag, 4 for the skipped checksum, 4 for the
      // offset and 4 for the length. The offset counts from the file start.
      this.tag = readTag(in);
      // skip the checksum
      skipBytes(in, 4);
      this.offset = readInt(in);
      this.length = readInt(in);
    }
  }
}
