/*
 * Reads SHX shape fonts into glyph maps keyed by byte code, by Unicode and lazily by name, and can
 * lay every glyph out as a labelled grid in a new drawing. loadWithProgress makes the stream
 * markable, detectFormat picks the first entry of formats whose header bytes match, and that
 * format's readBody parses the rest, calling back into the setters and addGlyph. After that,
 * height falls back to above plus below, and the glyph under key 10 supplies the advance values
 * that getCharWidth uses. The character set used to decode glyph names and the description comes
 * from the font file name through charsetByName, so it must be set before any glyph is added.
 * Lookups try the Unicode map first and, only for the two standard formats, fall back to the raw
 * code.
 */
package unnamed;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Document;
import de.torrino.cad.Drawing;
import de.torrino.cad.DrawingOptions;
import de.torrino.ac.database.BlockBegin;
import de.torrino.ac.database.BlockInsert;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.EntitiesSection;
import de.torrino.ac.database.FontProvider;
import de.torrino.ac.database.Line;
import de.torrino.ac.database.SolidEntity;
import de.torrino.ac.database.TextEntity;
import de.torrino.ac.database.TextEntityBase;
import de.torrino.ac.fonts.AbstractFont;
import de.torrino.ac.fonts.FontTypes;
import de.torrino.ac.fonts.Glyph;
import de.torrino.ac.fonts.ScaledGlyph;
import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.FileSource;
import lombok.SneakyThrows;

import java.awt.geom.Point2D;
import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A font loaded from an SHX file.
 */
public class ShxFont extends AbstractFont implements FontProvider, FileHeaders {
    public static final ShxFormat standardV10 = new ShxFormat(SHAPES_1_0, "SHX Standard, Version 1.0", FontTypes.TABLE) {
        // Called by readBody on each shape number to get the Unicode key, for example 128 becomes
        // '±' while 65 stays 'A'.
        char mapChar(char c) {
            return switch (c) {
                case 127 -> '°'; // degree
                case 128 -> '±'; // plus/minus
                case 129 -> '∅'; // Diameter
                // What about 0x82 = 130?
                default -> super.mapChar(c);
            };
        }

        // Used by charAt when the file-name charset gives no answer, for example decode(129)
        // returns '∅'.
        public char decode(int code) {
            return switch (code) {
                case 127 -> '°'; // degree
                case 128 -> '±'; // plus/minus
                case 129 -> '∅'; // Diameter
                // What about 0x82 = 130?
                default -> super.decode(code);
            };
        }
    };

    /**
     * Same three symbols as version 1.0, but at codes 0x100 to 0x102, because this format's shape
     * numbers range past one byte.
     */
    public static final ShxFormat standardV11 = new ShxFormat(SHAPES_1_1, "SHX Standard, Version 1.1", FontTypes.TABLE) {
        // Codes below 0x100 go through the TABLE encoding as a single byte, and codes above the
        // three special ones are returned unchanged, for example 0x41 is decoded by the table and
        // 0x200 stays 0x200.
        char mapChar(char c) {
            return switch (c) {
                case 0x100 -> '°'; // degree
                case 0x101 -> '±'; // plus/minus
                case 0x102 -> '∅'; // Diameter
                // What about U+FE0D?
                default -> c < 0x100 ? FontTypes.decodeChar((byte) c, FontTypes.TABLE) : super.mapChar(c);
            };
        }

        public char decode(int code) {
            return switch (code) {
                case 0x100 -> '°'; // degree
                case 0x101 -> '±'; // plus/minus
                case 0x102 -> '∅'; // Diameter
                // What about 0x9a0d?
                default -> super.decode(code);
            };
        }
    };

    /**
     * Third in detection order; its body is read by BigFontLoader, which receives the GBCBIG
     * encoding as its charset.
     */
    static final ShxFormat bigFontV10 = new BigFontLoader(
            BIGFONT_1_0,
            "SHX Bigfont, Version 1.0",
            FontTypes.GBCBIG_ENCODING
    );

    /**
     * Keys are file names as fontNameFromPath returns them: upper case, without directory or
     * extension. The map is filled once in the static block, and lookupCharset reads it while
     * holding its lock.
     */
    private static final Map<String, FontTypes.FontEncoding> charsetByName = new HashMap<>();

    static {
        charsetByName.put("BIGFONT", FontTypes.BIGFONT_ENCODING);
        charsetByName.put("EXTFONT", FontTypes.BIGFONT_ENCODING);
        charsetByName.put("@EXTFONT2", FontTypes.BIGFONT_ENCODING);
        charsetByName.put("EXTFONT2", FontTypes.BIGFONT_ENCODING);
        charsetByName.put("KANJI", FontTypes.BIGFONT_ENCODING);
        charsetByName.put("KANJIBIG", FontTypes.BIGFONT_ENCODING);
        charsetByName.put("SPEC_BAR", FontTypes.BIGFONT_ENCODING);
        charsetByName.put("SPEC_SL", FontTypes.BIGFONT_ENCODING);
        charsetByName.put("SPECIAL", FontTypes.BIGFONT_ENCODING);

        charsetByName.put("GBCBIG", FontTypes.GBCBIG_ENCODING);
        charsetByName.put("HZTXT", FontTypes.GBCBIG_ENCODING);
        charsetByName.put("HZJD", FontTypes.GBCBIG_ENCODING);
        charsetByName.put("TSSDCHN", FontTypes.GBCBIG_ENCODING);
        charsetByName.put("GOTHIC_OUTLINEBIG", FontTypes.WHGTXT_ENCODING);
        charsetByName.put("GOTHIC_FILLBIG", FontTypes.WHGTXT_ENCODING);
        charsetByName.put("GOTHIC_SINGLEBIG", FontTypes.WHGTXT_ENCODING);
        charsetByName.put("KOR", FontTypes.WHGTXT_ENCODING);
        charsetByName.put("KORBIG", FontTypes.WHGTXT_ENCODING);
        charsetByName.put("MYONGJO_OUTLINEBIG", FontTypes.WHGTXT_ENCODING);
        charsetByName.put("MYONGJO_FILLBIG", FontTypes.WHGTXT_ENCODING);
        charsetByName.put("MYONGJO_SINGLEBIG", FontTypes.WHGTXT_ENCODING);
        charsetByName.put("WHGDTXT", FontTypes.WHGTXT_ENCODING);
        charsetByName.put("WHTGTXT", FontTypes.WHGTXT_ENCODING);
        charsetByName.put("WHTMTXT", FontTypes.WHGTXT_ENCODING);
        charsetByName.put("WHGTXT", FontTypes.WHGTXT_ENCODING);
        charsetByName.put("CHINESE_TRADITIONALBIG", FontTypes.CHINESET_ENCODING);
        charsetByName.put("CHINESET", FontTypes.CHINESET_ENCODING);
        charsetByName.put("TRADCH", FontTypes.CHINESET_ENCODING);
        charsetByName.put("TRADCHBIG", FontTypes.CHINESET_ENCODING);

        charsetByName.put("P131", FontTypes.CYRILLIC);
        charsetByName.put("RUSS", FontTypes.CYRILLIC);

        charsetByName.put("ATIR", FontTypes.Latin1);
        charsetByName.put("HEBTXT", FontTypes.HEBREW);
        charsetByName.put("HEBTXTN", FontTypes.HEBREW);
        charsetByName.put("MICHAL", FontTypes.HEBREW);
        charsetByName.put("SIVAN", FontTypes.HEBREW);

        charsetByName.put("ANCSTRNL", FontTypes.Latin1);
        charsetByName.put("G12F13", FontTypes.Latin1);
        charsetByName.put("G13F12D", FontTypes.Latin1);
        charsetByName.put("G13F12W", FontTypes.Latin1);
        charsetByName.put("GBENOR", FontTypes.Latin1);
        charsetByName.put("GOTHICE9", FontTypes.Latin1);
        charsetByName.put("GOTHICG9", FontTypes.Latin1);
        charsetByName.put("GOTHICI9", FontTypes.Latin1);
        charsetByName.put("HVL1", FontTypes.Latin1);
        charsetByName.put("HVMSOLID", FontTypes.Latin1);
        charsetByName.put("INTL_ENGINEERING", FontTypes.Latin1);
        charsetByName.put("ISO9", FontTypes.Latin1);
        charsetByName.put("ITALIC9", FontTypes.Latin1);
        charsetByName.put("ITALICC9", FontTypes.Latin1);
        charsetByName.put("ITALICT9", FontTypes.Latin1);
        charsetByName.put("MONOTXT9", FontTypes.Latin1);
        charsetByName.put("MULTPLIL", FontTypes.Latin1);
        charsetByName.put("MULTPLNH", FontTypes.Latin1);
        charsetByName.put("MULTPLNL", FontTypes.Latin1);
        charsetByName.put("ROMANC9", FontTypes.Latin1);
        charsetByName.put("ROMAND9", FontTypes.Latin1);
        charsetByName.put("ROMANS9", FontTypes.Latin1);
        charsetByName.put("ROMANT9", FontTypes.Latin1);
        charsetByName.put("SASB____", FontTypes.Latin1);
        charsetByName.put("SCRIPTC9", FontTypes.Latin1);
        charsetByName.put("SCRIPTS9", FontTypes.Latin1);
        charsetByName.put("SIMPLEX9", FontTypes.Latin1);
        charsetByName.put("TXT9", FontTypes.Latin1);
        charsetByName.put("ZORBAGNL", FontTypes.Latin1);

        charsetByName.put("FONT000", FontTypes.Latin1);
        charsetByName.put("FONT002", FontTypes.Latin1);
        charsetByName.put("STANDARD", FontTypes.Latin1);
        charsetByName.put("WORKING", FontTypes.Latin1);
        charsetByName.put("FANCY", FontTypes.Latin1);
        charsetByName.put("SIMPLEX", FontTypes.Latin1);

        // our own creations...
        final char[] chars = new char[128];
        // Identity table for codes 0..127, used only to build the custom "ARCH" encoding below.
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) i;
        }
        // copyOf grows the array to 131 entries with zeros at 128..130, and the next three lines
        // then fill those slots.
        final char[] extended = Arrays.copyOf(chars, chars.length + 3);
        extended[129] = '?'; // DIAMETER is approximated by question mark
        extended[128] = '?'; // currently unknown
        extended[130] = '-';
        // The "ARCH" encoding is a 131-entry table: identity for 0..127 and substitutes for 128,
        // 129 and 130.
        charsetByName.put("ARCH", new FontTypes.TableEncoding("special:arch", extended));
    }

    /**
     * Unicode SHX layout: a 16-bit entry count, then a header record and count minus one glyph
     * records. Each record is a 16-bit code, a 16-bit length, a null-terminated name and length
     * minus name minus one data bytes. This override never calls resolveCharset, so names are
     * decoded with whatever charset the font already holds.
     */
    public static final ShxFormat unicodeV10 = new ShxFormat(
            FileHeaders.UNIFONT_1_0,
            "SHX Unicode, Version 1.0",
            FontTypes.GBCBIG_ENCODING) {
        void readBody(ShxFont font, InputStream input, Document document, int dataLength) throws IOException {
            // counter tracks the bytes consumed so far, starting after the header, and is passed
            // to reportProgress.
            int counter = FileHeaders.UNIFONT_1_0.length;
            // The count includes the header record, which is why the glyph loop starts at 1.
            final int numberOfEntries = readLittleEndianShort(input);
            if (Debug.isTracing()) {
                Debug.trace("numberOfEntries=" + numberOfEntries);
            }
            final char unicode = (char) readLittleEndianShort(input);
            counter += 2;
            final int headLen = readLittleEndianShort(input);
            counter += 2;
            // The header record's name is read only to know how many of the headLen bytes are left
            // for data.
            byte[] head = readNullTerminatedBytes(input);
            counter += head.length + 1;
            // Data length is the record length minus the name and its terminator, for example
            // headLen 20 with a 10-byte name leaves 9 bytes. Fewer than five data bytes would make
            // the reads below fail with an index error.
            byte[] data = new byte[headLen - head.length - 1];
            readFully(input, data);
            counter += data.length;
            // The five header values are passed as Java byte values, so each lies in -128..127.
            font.setAbove(data[0]);
            font.setBelow(data[1]);
            font.setMode(data[2]);
            font.setEncoding(data[3]);
            font.setType(data[4]);

            reportProgress(document, counter, dataLength);

            // Each record below is sized in the same way as the header record.
            for (int i = 1; i < numberOfEntries; i++) {
                final char code = (char) readLittleEndianShort(input);
                counter += 2;
                final int len = readLittleEndianShort(input);
                counter += 2;
                head = readNullTerminatedBytes(input);
                counter += head.length + 1;
                data = new byte[len - head.length - 1];
                readFully(input, data);
                // The 16-bit code serves as both the byte code key and the Unicode key, so both
                // maps get the same key.
                counter += data.length;

                // the code is used both as byte code and as Unicode
                font.addGlyph((int) code, (int) code, head, data);
                reportProgress(document, counter, dataLength);
            }
        }
    };

    /**
     * detectFormat tries these in this order and returns the first whose header matches.
     */
    private static final ShxFormat[] formats = {
            standardV10,
            standardV11,
            bigFontV10,
            unicodeV10
    };

    /**
     * Decoded with the charset that is current when setDescription runs.
     */
    private String description;
    /**
     * Null until loadWithProgress detects a format; getGlyph, charAt and toString read it.
     */
    private ShxFormat format;

    private int above; // height above the baseline
    private int below; // height below the baseline
    /**
     * mode, encoding and type are only stored and traced here.
     */
    private int mode;
    /**
     * Taken from the file header where a format sets it; otherwise loadWithProgress sets it to
     * above plus below.
     */
    private int height;
    private int width;
    private int encoding;
    private int type;

    // the x-advance of glyph 10
    private float horizontalScale;
    // the y-advance of glyph 10
    private float verticalScale;
    /**
     * Decodes glyph names and the description; the standard readBody replaces it through
     * resolveCharset before reading any name.
     */
    private FontTypes.FontEncoding charset = FontTypes.DEFAULT_ENCODING;

    /**
     * Holds every glyph that was added, so a later glyph with the same code replaces the earlier
     * one.
     */
    private final Map<Integer, ShxShape> glyphsByCode = new HashMap<>();
    /**
     * Holds only glyphs added with a Unicode other than -1; the standard readBody passes -1 for a
     * character that is already taken, so the first glyph for a character keeps it.
     */
    private final Map<Integer, ShxShape> glyphsByUnicode = new HashMap<>();

    /**
     * Both maps are updated together in addGlyph, so each is the inverse of the other.
     */
    private final Map<Integer, Integer> unicodeByCode = new HashMap<>();
    private final Map<Integer, Integer> codeByUnicode = new HashMap<>();
    /**
     * Null until the first getGlyphByName call builds it; from then on addGlyph keeps it current.
     */
    private Map<String, ShxShape> glyphsByName;
    private static int sequenceNumber = 0;

    /**
     * Order: the file-name table first; then, only for names ending in '9', a description
     * containing "8858-1" in any case gives Latin1; otherwise defaultCharset. For example
     * "C:\fonts\romans9.shx" is found in the table as ROMANS9 and resolves to Latin1. The
     * description check reads what is already stored on the font, and the standard readBody calls
     * this before it reads the description.
     */
    static FontTypes.FontEncoding resolveCharset(ShxFont font, FontTypes.FontEncoding defaultCharset) {
        FontTypes.FontEncoding result = lookupCharset(font.getFileName());
        if (result == null) {
            if (fontNameFromPath(font.getFileName()).endsWith("9")) {
                // first: look for a font description
                String description = font.getDescription();
                if ((description != null) && description.toUpperCase().contains("8858-1")) {
                    result = FontTypes.Latin1;
                }
            }
            // else: currently, no font name mapping for other types
        }
        if (result == null) {
            result = defaultCharset;
        }
        return result;
    }

    /**
     * Returns null for names that are not in the table; charAt relies on that to fall back to the
     * format's decode.
     */
    public static FontTypes.FontEncoding charsetForName(String fontName) {
        return charsetByName.get(fontNameFromPath(fontName));
    }

    public ShxFont(final String targetName, String theSource) {
        super(targetName, theSource);
    }

    void setCharset(FontTypes.FontEncoding theCharset) {
        charset = theCharset;
    }

    final FontTypes.FontEncoding getCharset() {
        return charset;
    }

    /**
     * The name is decoded with the current charset, so setCharset must come first. A unicode of -1
     * leaves the glyph reachable only by code or by name.
     */
    final void addGlyph(final Integer code, final Integer unicode, final byte[] head, final byte[] data) {
        ShxShape shx = new ShxShape(this, code, unicode, getCharset().decode(head, 0, head.length), data);
        glyphsByCode.put(code, shx);
        if (unicode != -1) {
            glyphsByUnicode.put(unicode, shx);
            unicodeByCode.put(code, unicode);
            codeByUnicode.put(unicode, code);
        }
        // Keeps the name index current only after getGlyphByName has built it.
        if ((glyphsByName != null) && !ImageUtils.isEmpty(shx.getName())) {
            glyphsByName.put(shx.getName(), shx);
        }
    }

    /**
     * Decodes the whole array; readNullTerminatedBytes has already stripped the terminator.
     */
    void setDescription(final byte[] source) {
        description = getCharset().decode(source, 0, source.length);
    }

    public String getDescription() {
        return description;
    }

    /**
     * Called by the readBody methods with header values; like the other setters here it traces the
     * value when debug tracing is on.
     */
    public void setAbove(final int theAbove) {
        if (Debug.isTracing()) {
            Debug.trace("above=" + theAbove);
        }
        above = theAbove;
    }

    public void setBelow(final int theBelow) {
        if (Debug.isTracing()) {
            Debug.trace("below=" + theBelow);
        }
        below = theBelow;
    }

    public void setMode(final int theMode) {
        if (Debug.isTracing()) {
            Debug.trace("mode=" + theMode);
        }
        mode = theMode;
    }

    public void setHeight(final int theHeight) {
        if (Debug.isTracing()) {
            Debug.trace("height=" + theHeight);
        }
        height = theHeight;
    }

    public void setWidth(final int theWidth) {
        if (Debug.isTracing()) {
            Debug.trace("width=" + theWidth);
        }
        width = theWidth;
    }

    public void setEncoding(final int theEncoding) {
        if (Debug.isTracing()) {
            Debug.trace("encoding=" + theEncoding);
        }
        encoding = theEncoding;
    }

    public void setType(final int theType) {
        if (Debug.isTracing()) {
            Debug.trace("type=" + theType);
        }
        type = theType;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getAbove() {
        return above;
    }

    /**
     * Live key set of the code map, in no particular order; compileToFont copies and sorts it
     * before laying out the grid.
     */
    public Set<Integer> getGlyphCodes() {
        return glyphsByCode.keySet();
    }

    /**
     * Only glyphs that received a Unicode key are listed; glyphs stored with -1 are missing here.
     */
    @Override
    public Set<Integer> getCharacters() {
        return glyphsByUnicode.keySet();
    }

    @Override
    public boolean hasGlyph(final int unicode) {
        return glyphsByUnicode.containsKey(unicode);
    }

    public ShxShape getGlyphByCode(final Integer code) {
        return glyphsByCode.get(code);
    }

    public ShxShape getGlyphByUnicode(final Integer unicode) {
        return glyphsByUnicode.get(unicode);
    }

    /**
     * Retrieve the glyph for the given key.
     *
     * @param keyCode tries first the Unicode, then, for standard formats, tries the byte code
     * @return glyph
     */
    public ShxShape getGlyph(final Integer keyCode) {
        // Example: in a standard font, shape 127 is stored under Unicode '°', so key 127 finds
        // nothing in the Unicode map and falls back to code 127. Bigfont and Unicode formats never
        // take the fallback.
        ShxShape result = getGlyphByUnicode(keyCode);
        if (result == null && (format == standardV10 || format == standardV11)) {
            result = getGlyphByCode(keyCode);
        }
        return result;
    }

    /**
     * Lookup ignores case because both the stored keys and the query are upper-cased. Empty names
     * are skipped, and when two glyphs share a name the one iterated last wins.
     */
    public ShxShape getGlyphByName(final String name) {
        if (glyphsByName == null) {
            glyphsByName = new HashMap<String, ShxShape>();
            for (final ShxShape shx : glyphsByCode.values()) {
                final String myName = shx.getName();
                if (!ImageUtils.isEmpty(myName)) {
                    glyphsByName.put(myName.toUpperCase(), shx);
                }
            }
        }
        return glyphsByName.get(name.toUpperCase());
    }

    /**
     * Returns null when the font has no glyph for the key, which resolveGlyph turns into its
     * default.
     */
    @Override
    public Glyph getGlyph(final int unicode, final double fontSize) {
        final ShxShape shx = getGlyph(unicode);
        return ((shx != null) ? ScaledGlyph.scaled(shx.toGlyph(), fontSize) : null);
    }

    @Override
    public Glyph resolveGlyph(final int unicode, final double fontSize, final Glyph defaultGlyph) {
        final Glyph myResult = getGlyph(unicode, fontSize);

        return ((myResult != null) ? myResult : defaultGlyph);
    }

    /**
     * A fixed ratio of the font size that does not use any font data, and it is negative: size 3
     * gives -5.0.
     */
    @Override
    public double getCharHeight(double fontSize) {
        return -50.0 / 30.0 * fontSize;
    }

    /**
     * Example: horizontalScale 6, above 9 and font size 3 give 6 * 3 / 9 = 2.0. If above and
     * height are both zero, the double division yields infinity or NaN instead of throwing.
     */
    @Override
    public double getCharWidth(double fontSize) {
        // fall back to the height if no above value is set
        double div = getAbove();
        if (div == 0) {
            div = getHeight();
        }
        return horizontalScale * fontSize / div;
    }

    /**
     * Each attempt marks the stream, reads as many bytes as the header and resets on a mismatch,
     * so the next format compares from the same start. This needs a stream that supports mark. A
     * stream shorter than a header ends in EOFException, not in a null result.
     */
    private static ShxFormat detectFormat(InputStream input) throws IOException {
        for (ShxFormat format : formats) {
            final byte[] header = format.getHeader();
            input.mark(header.length);
            final byte[] realHead = new byte[header.length];
            readFully(input, realHead);
            if (ImageUtils.equalBytes(header, 0, realHead, 0, header.length)) {
                return format;
            } else {
                input.reset();
            }
        }
        return null;
    }

    /**
     * reads an SHX file from a stream.
     */
    public void load(InputStream input) {
        // Size -1 makes every progress report indeterminate, and the null document skips messages
        // and progress.
        loadWithProgress(input, null, -1);
    }

    @SneakyThrows
    public void loadWithProgress(final InputStream input, final Document document, final int size) {
        InputStream realInput = input;

        // Wrapping in BufferedInputStream gives the mark/reset that detectFormat depends on.
        if (!realInput.markSupported()) {
            realInput = new BufferedInputStream(input);
        }
        format = detectFormat(realInput);
        if (format == null) {
            throw new IOException("Cannot determine SHX file version");
        }

        if (document != null) {
            document.showMessage("msgReadingSHX", new Object[]{getFileName() + " (" + format.toString() + ")"});
        }
        if (Debug.isTracing()) {
            Debug.trace("format=" + format);
        }

        // The format reads the remaining bytes, fills the glyph maps and sets the header fields
        // through the setters.
        format.readBody(this, realInput, document, size);

        // Example: above 21 and below 7 give a height of 28 when the header supplied none.
        if (height == 0) {
            height = below + above;
        }
        // get advance measures
        final ShxShape spaceGlyph = getGlyph(10);
        // One Point2D is reused: the vertical value comes from the first getPathOrigin call and
        // the horizontal from the second. Without a glyph under key 10, both scales stay 0 and
        // getCharWidth returns 0 or NaN.
        if (spaceGlyph != null) {
            final Point2D origin = new Point2D.Double();
            spaceGlyph.getPathOrigin(false, origin);
            verticalScale = (float) origin.getY();
            spaceGlyph.getPathOrigin(true, origin);
            horizontalScale = (float) origin.getX();
        }
        if (document != null) {
            document.setProgressFraction(1.0);
        }
    }

    /**
     * A size of zero or less, as load passes, switches the document to indeterminate progress.
     */
    static void reportProgress(final Document document, final int counter, final int size) {
        if (document != null) {
            if (size <= 0) {
                document.setIndeterminate();
            } else {
                document.setProgress(counter, size);
            }
        }
    }

    /**
     * Example: bytes 0x34 then 0x12 give 0x1234; the result is always in 0..65535.
     */
    static int readLittleEndianShort(final InputStream input) throws IOException {
        return readUnsignedByte(input) | (readUnsignedByte(input) << 8);
    }

    /**
     * Returns a long so that values with the top bit set stay positive, up to 4294967295.
     */
    static long readLittleEndianInt(final InputStream input) throws IOException {
        return readUnsignedByte(input)
                | ((long) readUnsignedByte(input) << 8)
                | ((long) readUnsignedByte(input) << 16)
                | ((long) readUnsignedByte(input) << 24);
    }

    private static int readUnsignedByte(final InputStream input) throws IOException {
        return DoubleUtil.toUnsigned((byte) readByteOrEof(input));
    }

    /**
     * Turns end of stream into EOFException, so callers never see -1.
     */
    private static int readByteOrEof(final InputStream input) throws IOException {
        final int result = input.read();
        if (result == -1) {
            throw new EOFException("Unexpected EOF!");
        }
        return result;
    }

    /**
     * Loops because read may return fewer bytes than requested; a zero-length array reads nothing.
     */
    static void readFully(final InputStream input, final byte[] toRead) throws IOException {
        for (int n = 0; n < toRead.length; ) {
            int count = input.read(toRead, n, toRead.length - n);
            if (count == -1) {
                throw new EOFException("Unexpected EOF!");
            }
            n += count;
        }
    }

    /**
     * The buffer starts at 128 bytes and doubles when full, so names of any length fit. The
     * terminator is stored and then left out of the copy. For example "ABC\0" returns 3 bytes, and
     * callers add 1 to their counter for the terminator. An immediate zero returns an empty array.
     */
    static byte[] readNullTerminatedBytes(final InputStream input) throws IOException {
        byte[] result = new byte[128];
        int counter = 0;
        do {
            final int aByte = readByteOrEof(input);
            if (counter == result.length) {
                byte[] tmp = new byte[result.length * 2];
                System.arraycopy(result, 0, tmp, 0, result.length);
                result = tmp;
            }
            result[counter++] = (byte) aByte;
            if (aByte == 0) {
                break;
            }
        } while (true);

        byte[] actualResult = new byte[counter - 1];
        System.arraycopy(result, 0, actualResult, 0, counter - 1);
        return actualResult;
    }

    /**
     * Lower-case hex without padding, separated by spaces, for example bytes 10 and 5 give "a 5";
     * used only in trace output.
     */
    static String hexDump(byte[] bytes) {
        final StringBuilder builder = new StringBuilder(3 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            // DoubleUtil.toUnsigned() cares for negative bytes
            builder.append(Integer.toString(DoubleUtil.toUnsigned(bytes[i]), 16));
        }
        return builder.toString();
    }

    public ShxFormat getFormat() {
        return format;
    }

    /**
     * Creates a new drawing which shows all glyphs of this font in a table.
     *
     * @param document parent document
     * @return a new drawing
     */
    public Drawing compileToFont(Document document) {
        // Two passes over the glyphs sorted by code. The first builds the per-glyph blocks and
        // measures column widths. The second places inserts of those blocks in a grid with hex
        // labels for columns and rows.
        final List<Integer> myGlyphs = new ArrayList<>(getGlyphCodes());
        Collections.sort(myGlyphs);

        // Example: 300 glyphs give 16 columns, 5000 glyphs give 256 columns.
        final int boxWidth = (myGlyphs.size() > 4096) ? 16 * 16 : 16;

        final Drawing drw = Drawing.create(
                DocumentVersion.DEFAULT, true, document, de.torrino.cad.LoaderSettings.DEFAULT_INSTANCE);
        final String source = getFileName();
        drw.setLocation(new FileSource(new java.io.File((source != null) ? source : "."), de.torrino.util.ImageUtils.isCaseSensitive()));

        final EntitiesSection entities = drw.getEntities();
        final DbRecord mainLayer = drw.getDefaultLayer();

        // Row and column labels go on this layer; the advance and box layers below are auxiliary
        // and not plotted.
        final DbRecord numberLayer = drw.lookupLayer("NUMBERS");
        numberLayer.setColorIndex((short) 2);
        drw.addObject(numberLayer);

        final DbRecord lineLayer = drw.lookupLayer("HADVANCE");
        lineLayer.setColorIndex((short) 3);
        lineLayer.setPlotting(false);
        lineLayer.markAuxiliary();
        drw.addObject(lineLayer);

        final DbRecord bboxLayer = drw.lookupLayer("BBOX");
        bboxLayer.setColorIndex((short) 6);
        bboxLayer.setPlotting(false);
        bboxLayer.markAuxiliary();
        drw.addObject(bboxLayer);

        // figure out the maximal width of any symbol per column...
        final double[] rowMaxWidths = new double[boxWidth];
        // NEGATIVE_INFINITY marks a column with no measured glyph yet; the normalizing loop later
        // turns it into 0.
        Arrays.fill(rowMaxWidths, Double.NEGATIVE_INFINITY);

        final Point2D currentPoint = new Point2D.Double();
        final Map<Integer, Vector3D> glyphSizes = new HashMap<>();

        int progress = 0;
        // Each glyph counts one step in each of the two passes.
        final int progressMax = 2 * myGlyphs.size();
        for (final Integer code : myGlyphs) {
            // Example: code 65 lands in column 65 % 16 = 1 of the 16-column grid.
            final int column = code % boxWidth;

            // Building the glyph also creates the SHAPE_ block that the second pass inserts, and
            // it leaves currentPoint where the advance line below ends.
            Bounds3DBuilder attributes = getGlyphByCode(code).buildGlyph("SHAPE_", mainLayer, false, currentPoint).getGeometry();
            // Null means the glyph has no valid bounds; such glyphs widen no column and do not
            // raise row heights.
            final Vector3D shapeSize = (attributes.isValid() ? attributes.getSize() : null);
            glyphSizes.put(code, shapeSize);
            if ((shapeSize != null) && (shapeSize.getX() > rowMaxWidths[column])) {
                rowMaxWidths[column] = shapeSize.getX();
            }

            // Create an advance entity for the font block
            BlockBegin aBlock = drw.getOrCreateBlock("HADV_" + code);
            // The HADV_ block holds a line from the origin to currentPoint, showing the glyph's
            // advance.
            Line lineEntity = new Line(drw);
            lineEntity.setLayer(lineLayer);
            lineEntity.setStartPoint(new Point3D());
            lineEntity.setEndPoint(new Point3D(currentPoint.getX(), currentPoint.getY(), 0));
            aBlock.add(lineEntity);

            // add a bounding box block if the glyph has bounds
            if (attributes.isValid()) {
                // Corners are set in the order minimum, lower right, upper left, maximum.
                final Point3 start = attributes.getMin();
                final Point3 end = attributes.getMax();
                aBlock = drw.getOrCreateBlock("BBOX_" + code);
                final SolidEntity bboxEntity = new SolidEntity(drw);
                bboxEntity.setLayer(bboxLayer);
                bboxEntity.setCorner(0, new PlanePointImpl(start));
                bboxEntity.setCorner(1, new PlanePointImpl(end.getX(), start.getY()));
                bboxEntity.setCorner(2, new PlanePointImpl(start.getX(), end.getY()));
                bboxEntity.setCorner(3, new PlanePointImpl(end));
                aBlock.add(bboxEntity);
            }

            if (document != null) {
                document.setProgress(++progress, progressMax);
            }
        }

        // Columns without a measured glyph get width 0, so they take no gap and no title. Columns
        // whose widest glyph is exactly 0 get Double.MIN_VALUE so that they still count as
        // occupied.
        for (int i = 0; i < rowMaxWidths.length; i++) {
            if (rowMaxWidths[i] < 0) {
                rowMaxWidths[i] = 0;
            } else if (rowMaxWidths[i] == 0) {
                // some small amount...
                rowMaxWidths[i] = Double.MIN_VALUE;
            }
        }

        // fontWidth is the widest column; fontHeight is the narrowest column wider than MIN_VALUE
        // and sets the text size. Example: widths {0, 4, 10} give fontWidth 10 and fontHeight 4.
        // With no such column, both become 1.0.
        double fontWidth = 0.0;
        double fontHeight = Double.MAX_VALUE;
        for (final double rowMaxWidth : rowMaxWidths) {
            if (rowMaxWidth > fontWidth) {
                fontWidth = rowMaxWidth;
            }
            if ((rowMaxWidth > Double.MIN_VALUE) && (rowMaxWidth < fontHeight)) {
                fontHeight = rowMaxWidth;
            }
        }
        if (fontHeight == Double.MAX_VALUE) {
            fontHeight = 1.0;
            fontWidth = 1.0;
        }
        final double itemGap = fontWidth / 2;

        // calculate column offsets in drawing units...
        final double[] xOffsets = new double[boxWidth];
        // Each offset adds the previous column's width plus a gap if that column is occupied.
        // Example: widths [4, 10, 0, 6] with a gap of 5 give offsets [0, 9, 24, 24].
        for (int i = 1; i < rowMaxWidths.length; i++) {
            xOffsets[i] = xOffsets[i - 1] + rowMaxWidths[i - 1] + ((rowMaxWidths[i - 1] > 0) ? itemGap : 0);
        }

        // create labels for font version, description and column titles.
        final double textHeight = fontHeight / ((boxWidth == 16) ? 1.5 : 3.0);
        // textHeight is fontHeight / 1.5 for 16 columns and fontHeight / 3 for 256. With
        // fontHeight 6 and textHeight 4, the version label sits at y 30, the description at 22 and
        // the column titles at 10.
        TextEntity line = new TextEntity(drw);
        line.setText(String.format("SHX-Version: %s", getFormat()));
        line.setLayer(drw.getDefaultLayer());
        line.setPosition(0, fontHeight + textHeight + 5 * textHeight, 0);
        line.setHeight(textHeight);
        drw.addEntity(line);

        // A null description is printed as empty, and control characters are escaped so the text
        // entity does not interpret them.
        String description = getDescription();
        if (description == null) {
            description = "";
        }
        line = new TextEntity(drw);
        line.setText(String.format("Description: %s", TextEntityBase.escapeControlChars(description)));
        line.setLayer(drw.getDefaultLayer());
        line.setPosition(0, fontHeight + textHeight + 3 * textHeight, 0);
        line.setHeight(textHeight);
        drw.addEntity(line);


        // lastY is the baseline of the current row and lastBox its index, code / boxWidth.
        // lastLineHeight is the tallest glyph seen so far, starting at textHeight.
        double lastY = 0.0;
        double lastLineHeight = textHeight;
        int lastBox = -1;

        // Column titles have one hex digit for 16 columns and two for 256, and only occupied
        // columns get one.
        final String xFormat = (boxWidth == 16) ? "%X" : "%02X";
        for (int i = 0; i < boxWidth; i++) {
            if (rowMaxWidths[i] > 0) {
                line = new TextEntity(drw);
                line.setLayer(numberLayer);
                line.setText(String.format(xFormat, i));
                line.setPosition(xOffsets[i], fontHeight + textHeight, 0);
                line.setHeight(textHeight);
                drw.addEntity(line);
            }
        }

        // Row labels show code / boxWidth: code 0x41 in the 16-column grid is in row "004". The
        // border leaves room for three digits or two.
        final String numberFormat = (boxWidth == 16) ? "%03X" : "%02X";
        final double leftBorder = (boxWidth == 16) ? (-3 * textHeight - itemGap) : (-2 * textHeight - itemGap);
        for (final Integer code : myGlyphs) {
            final double xOffset = xOffsets[code % boxWidth];
            final int currentBox = (code / boxWidth);
            // Codes are sorted, so rows only move down. A row index with no glyphs gets no space,
            // for example rows 1 and 4 sit next to each other when nothing lies between. The step
            // uses the running maximum over all earlier glyphs, not just the previous row.
            if (currentBox > lastBox) {
                lastY -= (lastLineHeight + itemGap);
                lastBox = currentBox;
                line = new TextEntity(drw);
                line.setLayer(numberLayer);
                line.setText(String.format(numberFormat, currentBox));
                line.setPosition(leftBorder, lastY, 0);
                line.setHeight(textHeight);
                drw.addEntity(line);
            }
            // All three inserts share one point, and the shape is added last so it is drawn over
            // the advance line and the box.
            final Point3D pos = new Point3D(xOffset, lastY, 0);
            BlockInsert lineRef = new BlockInsert(drw);
            lineRef.setLayer(lineLayer);
            lineRef.setBlock(drw.getBlock("HADV_" + code));
            lineRef.setInsertPoint(pos);
            entities.add(lineRef);

            // add the bounding box if the glyph has one
            if (drw.getBlock("BBOX_" + code) != null) {
                lineRef = new BlockInsert(drw);
                lineRef.setLayer(bboxLayer);
                lineRef.setBlock(drw.getBlock("BBOX_" + code));
                lineRef.setInsertPoint(pos);
                entities.add(lineRef);
            }

            // Draw the shape reference on top
            lineRef = new BlockInsert(drw);
            lineRef.setLayer(mainLayer);
            lineRef.setBlock(drw.getBlock("SHAPE_" + code));
            lineRef.setInsertPoint(pos);
            entities.add(lineRef);
            final Vector3D size = glyphSizes.get(code);
            // Raised after placement, so a tall glyph affects the spacing of the next row, not its
            // own.
            if ((size != null) && (size.getY() > lastLineHeight)) {
                lastLineHeight = size.getY();
            }
            if (document != null) {
                document.setProgress(++progress, progressMax);
            }
        }
        drw.syncActiveViewport();
        if (document != null) {
            document.setProgressFraction(1.0);
        }
        return drw;
    }

    @Override
    public char charAt(final int code) {
        if ((code >= 0) && (code < 256)) {
            final FontTypes.FontEncoding myCharset = charsetForName(getFileName());
            if (myCharset != null) {
                char result = FontTypes.decodeChar((byte) code, myCharset);
                if (result != '\uffff') {
                    return result;
                }
            }
        }
        return format.decode(code);
    }

    @Override
    public String toString() {
        return String.format("%s font %s", getFormat(), getFileName());
    }

    /**
     * Strips the directory at the last '/' or '\' and the name from the first dot on, then
     * upper-cases. Example: "C:\fonts\romans.shx" gives "ROMANS" and "a/b.c.d" gives "B". A name
     * that starts with a dot is kept whole.
     */
    public static String fontNameFromPath(String path) {
        int start = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        path = path.substring(start + 1);
        int dot = path.indexOf('.');
        if (dot > 0) {
            path = path.substring(0, dot);
        }

        return path.toUpperCase();
    }

    /**
     * Uses the same key normalization as charsetForName but reads under the map's lock.
     */
    public static FontTypes.FontEncoding lookupCharset(String fontName) {
        fontName = fontNameFromPath(fontName);
        synchronized (charsetByName) {
            return charsetByName.get(fontName);
        }
    }

    /**
     * Describes one SHX format: the header bytes detectFormat compares, the name shown to users,
     * and the charset that resolveCharset falls back to. The base readBody parses the standard
     * layout; the Unicode format overrides it.
     */
    public static class ShxFormat {
        private final byte[] header;
        private final String name;
        protected final FontTypes.FontEncoding charset;

        public ShxFormat(byte[] header, String name, FontTypes.FontEncoding charset) {
            this.header = header;
            this.name = name;
            this.charset = charset;
        }

        /**
         * Returns a copy, so callers cannot change the bytes that detectFormat compares against.
         */
        public byte[] getHeader() {
            return header.clone();
        }

        /**
         * Identity by default; the standard formats override it to map their symbol codes.
         */
        char mapChar(char c) {
            return c;
        }

        public char decode(int code) {
            return ((code >= 0) && (code < 256)) ? FontTypes.decodeChar((byte) code, FontTypes.TABLE) : '\uffff';
        }

        void readBody(ShxFont font, InputStream input, Document document, int dataLength) throws IOException {
            // The charset must be fixed here, before the description and glyph names are decoded.
            font.setCharset(resolveCharset(font, charset));

            int counter = FileHeaders.SHAPES_1_0.length;
            // Layout after the header: three 16-bit values, then one (shape number, record length)
            // pair per entry, then the records in the same order. Only the third value, the entry
            // count, drives the parsing.
            int shapeInfoLen = readLittleEndianShort(input);
            counter += 2;
            if (Debug.isTracing()) {
                Debug.trace("unknownFirstShort=" + shapeInfoLen);
            }
            int maxIndex = readLittleEndianShort(input);
            if (Debug.isTracing()) {
                Debug.trace("maxIndex=" + maxIndex);
            }
            int numberOfEntries = readLittleEndianShort(input);
            counter += 2;
            if (Debug.isTracing()) {
                Debug.trace("numberOfEntries=" + numberOfEntries);
            }

            // shapeInfo[i][0] is the shape number and shapeInfo[i][1] the byte length of record i.
            final char[][] shapeInfo = new char[numberOfEntries][2];
            for (int i = 0; i < shapeInfo.length; i++) {
                shapeInfo[i][0] = (char) readLittleEndianShort(input);
                counter += 2;
                if (Debug.isTracing()) {
                    Debug.trace("shapeInfo[" + i + "][0]=" + shapeInfo[i][0]);
                }
                shapeInfo[i][1] = (char) readLittleEndianShort(input);
                counter += 2;
                if (Debug.isTracing()) {
                    Debug.trace("shapeInfo[" + i + "][1]=" + shapeInfo[i][1]);
                }
            }

            reportProgress(document, counter, dataLength);

            int first = 0;
            // An entry count of 0 makes this index fail. When the first shape number is 0, its
            // record holds the font description and four header bytes, and is not stored as a
            // glyph.
            if (shapeInfo[0][0] == 0) {
                // the font description
                final byte[] description = readNullTerminatedBytes(input);
                counter += description.length + 1;
                if (Debug.isTracing()) {
                    Debug.trace("description=" + hexDump(description));
                }
                font.setDescription(description);

                // four bytes of some unknown arcane knowledge
                final byte[] head = new byte[4];
                // The first three of these bytes are stored as above, below and mode, read as
                // unsigned; the fourth is skipped.
                readFully(input, head);
                counter += head.length;
                font.setAbove(DoubleUtil.toUnsigned(head[0]));
                font.setBelow(DoubleUtil.toUnsigned(head[1]));
                font.setMode(DoubleUtil.toUnsigned(head[2]));

                first = 1;
            }

            reportProgress(document, counter, dataLength);

            // Starts at 1 when record 0 was the description, so every remaining record becomes a
            // glyph.
            for (int i = first; i < numberOfEntries; i++) {
                final byte[] head = readNullTerminatedBytes(input);
                counter += head.length + 1;

                // Example: record length 12 with the 1-byte name "A" leaves 12 - 1 - 1 = 10 data
                // bytes.
                final byte[] data = new byte[shapeInfo[i][1] - head.length - 1];
                readFully(input, data);
                counter += data.length;
                final char uCode = mapChar(shapeInfo[i][0]);

                if (Debug.isTracing()) {
                    Debug.trace("(" + i + ") " + shapeInfo[i][0] + " (" + uCode + ") [" + hexDump(head) + "] = " + hexDump(data));
                }
                // The first glyph that maps to a Unicode character keeps it; later ones with the
                // same character are stored by code only, with -1.
                if (!font.hasGlyph(uCode)) {
                    font.addGlyph(Integer.valueOf(shapeInfo[i][0]), Integer.valueOf(uCode), head, data);
                } else {
                    font.addGlyph(Integer.valueOf(shapeInfo[i][0]), -1, head, data);
                }

                reportProgress(document, counter, dataLength);
            }

            // Reads and traces any bytes after the last record until the end of the stream, so the
            // stream is fully consumed when this returns.
            int c;
            do {
                c = input.read();
                if (Debug.isTracing()) {
                    Debug.trace("eof? " + Integer.toString(c, 16));
                }
            } while (c >= 0);
        }

        /**
         * This name appears in the loading message, in toString and in the version label of
         * compileToFont.
         */
        public String toString() {
            return name;
        }
    }
}
