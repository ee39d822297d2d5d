package de.torrino.ac.database;

import de.torrino.ac.fonts.FontTypes;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A code page of a drawing ($DWGCODEPAGE): its name in the drawing and the decoder that turns the
 * bytes of texts into characters.
 */
public final class ByteEncoding {
  /** What a decoder of a code page without Java charset gives for any bytes. */
  static final String UNSUPPORTED = "?<UNSUPPORTED ENCODING>?";

  /**
   * Must be declared before the constants below: static fields start in text order, and register
   * would meet a null map otherwise. Insertion order is kept for ALL.
   */
  private static final Map<String, ByteEncoding> BY_NAME = new LinkedHashMap<>();

  /** Code page that keeps each byte as the character of the same value. */
  public static final ByteEncoding FALLBACK = register("ISO8859-1", "ISO-8859-1");
  /** Western European Windows code page, used when a drawing names none. */
  public static final ByteEncoding DEFAULT = register("ANSI_1252", "windows-1252");
  /** The default code page. */
  public static final ByteEncoding DEFAULT_ENCODING = DEFAULT;
  /** Unicode texts of newer drawings. */
  public static final ByteEncoding UNICODE = register("UNICODE", "UTF-16LE");
  /** Stands for a code page name that is not known. */
  public static final ByteEncoding UNKNOWN = new ByteEncoding("", null);

  static {
    // Runs after FALLBACK, DEFAULT and UNICODE are registered and before ALL is built below, so
    // ALL holds every name registered here.
    register("ANSI_874", "x-windows-874");
    register("ANSI_932", "Shift_JIS");
    register("ANSI_936", "GBK");
    register("ANSI_949", "EUC-KR");
    register("ANSI_950", "Big5");
    // Registers ANSI_1250 to ANSI_1258; ANSI_1252 is already there, so DEFAULT keeps its place and
    // instance.
    for (int cp = 1250; cp <= 1258; cp++) {
      register("ANSI_" + cp, "windows-" + cp);
    }
    for (int cp : new int[]{437, 850, 852, 855, 857, 860, 861, 863, 864, 865, 866, 869}) {
      register("DOS" + cp, "IBM" + cp);
    }
    // DOS932 shares Shift_JIS with ANSI_932 but gets a decoder of its own.
    register("DOS932", "Shift_JIS");
    register("MACINTOSH", "x-MacRoman");
    register("BIG5", "Big5");
    register("KSC5601", "EUC-KR");
    register("JOHAB", "x-Johab");
    register("GB2312", "GB2312");
    // Parts 2 to 10 only; ISO8859-1 is FALLBACK.
    for (int part = 2; part <= 10; part++) {
      register("ISO8859-" + part, "ISO-8859-" + part);
    }
  }

  /** All known code pages. */
  public static final ByteEncoding[] ALL = BY_NAME.values().toArray(new ByteEncoding[0]);

  private final String codePageName;
  private final FontTypes.FontEncoding decoder;

  private ByteEncoding(final String codePageName, final String charsetName) {
    this.codePageName = codePageName;
    // A charset the running Java lacks gives a decoder that returns UNSUPPORTED for any bytes
    // instead of failing while the class loads.
    if (charsetName != null && Charset.isSupported(charsetName)) {
      this.decoder = new FontTypes.FontEncoding(codePageName, Charset.forName(charsetName));
    } else {
      // ISO-8859-1 only fills the constructor; decode is replaced and never reads the bytes.
      this.decoder = new FontTypes.FontEncoding(codePageName, StandardCharsets.ISO_8859_1) {
        @Override
        public String decode(final byte[] data, final int off, final int len) {
          return UNSUPPORTED;
        }
      };
    }
  }

  private static ByteEncoding register(final String name, final String charsetName) {
    // a code page registered before keeps its instance
    return BY_NAME.computeIfAbsent(name, n -> new ByteEncoding(n, charsetName));
  }

  /**
   * Returns the code page of the given name (case does not matter), or the fallback.
   */
  public static ByteEncoding byCodePageName(final String name, final ByteEncoding fallback) {
    if (name == null) {
      return fallback;
    }
    // Trimmed and upper-cased in the root locale, so " ansi_1252 " finds DEFAULT whatever the
    // default locale. UNKNOWN is not in the map and only comes back as the fallback.
    final ByteEncoding encoding = BY_NAME.get(name.trim().toUpperCase(Locale.ROOT));
    return encoding != null ? encoding : fallback;
  }

  /**
   * Returns the name of the code page as drawings store it.
   */
  public String getCodePageName() {
    return codePageName;
  }

  /**
   * Returns the decoder for texts in this code page.
   */
  public FontTypes.FontEncoding getDecoder() {
    return decoder;
  }

  @Override
  public String toString() {
    return codePageName;
  }
}
