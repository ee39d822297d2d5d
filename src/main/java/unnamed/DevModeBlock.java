/*
 * Decodes a device-settings record from a ByteBuffer into fields that are set once. The record
 * holds two fixed 32-byte names, width and height, a short header with a payload length and a
 * presence bit mask, then optional values whose reads are gated bit by bit on that mask, some
 * slots that are always discarded, and finally a trailing byte array of the stated length. The
 * nested enums and small value classes turn raw integer codes into typed values through their
 * fromCode methods. The constructor consumes the buffer strictly in sequence, so every read moves
 * the position that the next read depends on.
 */
package unnamed;

import de.torrino.util.measure.Length;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * A device mode block read from a byte buffer.
 */
public class DevModeBlock {
  private static final Length TOLERANCE = Length.millimeters(0.1);

  /**
   * Both names come from readString, so each is at most 32 characters long and contains no zero
   * character.
   */
  final private String formName;
  final private String deviceName;
  final private int width;
  final private int height;
  final private Orientation orientation;
  final private PaperSize paperSize;
  /**
   * The plain int fields below fall back to fixed defaults when their mask bit is clear: zero for
   * the margins, offset, priority and page count, 100 for scalePercent and 1 for copies.
   */
  final private int topMargin;
  final private int leftMargin;
  final private int scalePercent;
  final private int copies;
  final private int offset;
  final private int priority;
  final private ColorMode colorMode;
  final private LayoutDirection layoutDirection;
  final private int pageCount;
  final private FontSource fontSource;
  final private boolean collate;
  final private ImpositionMode imposition;
  final private ColorManagement colorManagement;
  final private RenderingIntent renderingIntent;
  final private MaterialType materialType;
  final private Halftone halftone;

  /**
   * Trailing payload sized by the header's length value; when that length is zero this holds
   * EmptyArrays.BYTES instead of a newly allocated array.
   */
  final private byte[] data;

  /**
   * Reads from the buffer's current position and, on success, leaves the position just past the
   * payload. The order of the reads is the record layout, so moving any read, including the
   * discarded ones, shifts every later field. If a read runs out of bytes, the exception
   * propagates and no object is created, but the buffer position has already moved.
   */
  DevModeBlock(final ByteBuffer buffer) throws UnsupportedEncodingException {
    formName = readString(buffer);
    deviceName = readString(buffer);

    // Width and height are always read, with no mask bit, so they sit at fixed places right after
    // the two names.
    width = BinaryReader.readInt(buffer);
    height = BinaryReader.readInt(buffer);

    // Read only to move past this slot; the value is thrown away.
    BinaryReader.readInt(buffer);         // skipped
    // Kept until the end of the constructor because the payload it sizes comes after all the
    // optional and skipped values.
    int dataLength = BinaryReader.readInt(buffer);         // dataLength
    // Read with buffer.getInt(), so it follows the buffer's own byte order. Each set bit means one
    // more value is present in the stream, and a clear bit means nothing is read and a default is
    // used. Example: with mask 0x00000003, only orientation and paper size are read before the
    // unconditional skipped values.
    int fields = buffer.getInt();   // bit mask of the optional fields present

    // Bit 0x1 gates orientation. When the bit is clear, no bytes are consumed for it.
    if ((fields & 0x00000001) != 0) {
      orientation = Orientation.fromCode(BinaryReader.readInt(buffer));
    } else {
      orientation = Orientation.Undefined;
    }
    // Bit 0x2 gates the paper code, which PaperSize.fromCode decodes.
    if ((fields & 0x00000002) != 0) {
      paperSize = PaperSize.fromCode(BinaryReader.readInt(buffer));
    } else {
      paperSize = PaperSize.Undefined;
    }
    if ((fields & 0x00000004) != 0) {
      topMargin = BinaryReader.readInt(buffer);
    } else {
      topMargin = 0;
    }
    if ((fields & 0x00000008) != 0) {
      leftMargin = BinaryReader.readInt(buffer);
    } else {
      leftMargin = 0;
    }
    // When absent, the scale defaults to 100 rather than 0, unlike the neighbouring plain ints.
    if ((fields & 0x00000010) != 0) {
      scalePercent = BinaryReader.readInt(buffer);
    } else {
      scalePercent = 100;
    }
    // The checks jump from bit 0x10 to 0x100; bits 0x20 and 0x80 are not tested anywhere in this
    // constructor. An absent copies value means 1.
    if ((fields & 0x00000100) != 0) {
      copies = BinaryReader.readInt(buffer);
    } else {
      copies = 1;
    }
    if ((fields & 0x00000200) != 0) {
      offset = BinaryReader.readInt(buffer);
    } else {
      offset = 0;
    }
    // Priority is read as a two-byte short, unlike its int neighbours, so when present it moves
    // the position by only two bytes. Java sign-extends it into the int field, so 0xFFFF becomes
    // -1.
    if ((fields & 0x00000400) != 0) {
      priority = buffer.getShort();
    } else {
      priority = 0;
    }
    if ((fields & 0x00000800) != 0) {
      colorMode = ColorMode.fromCode(BinaryReader.readInt(buffer));
    } else {
      colorMode = ColorMode.Undefined;
    }
    if ((fields & 0x00001000) != 0) {
      layoutDirection = LayoutDirection.fromCode(BinaryReader.readInt(buffer));
    } else {
      layoutDirection = LayoutDirection.Undefined;
    }
    if ((fields & 0x00002000) != 0) {
      pageCount = BinaryReader.readInt(buffer);
    } else {
      pageCount = 0;
    }
    if ((fields & 0x00004000) != 0) {
      fontSource = FontSource.fromCode(BinaryReader.readInt(buffer));
    } else {
      fontSource = FontSource.Undefined;
    }
    // Collate is also a two-byte short, and any nonzero value counts as true: 1, -1 and 0x7FFF all
    // give true.
    if ((fields & 0x00008000) != 0) {
      collate = buffer.getShort() != 0;
    } else {
      collate = false;
    }
    // skipped values
    buffer.getShort();
    buffer.getInt();
    buffer.getInt();
    buffer.getInt();
    // Imposition is read after the unconditional skipped slots, even though its bit, 0x40, is
    // lower than collate's 0x8000. Stream position, not bit order, decides where each field sits.
    if ((fields & 0x00000040) != 0) {
      // Unlike the fields above, this and the following optional values use buffer.getInt()
      // directly, so they follow the buffer's byte order.
      imposition = ImpositionMode.fromCode(buffer.getInt());
    } else {
      imposition = ImpositionMode.Undefined;
    }
    buffer.getInt();      // skipped
    // The high bits 0x02000000 through 0x10000000 gate the colour group. Each member is an int
    // decoded by a class whose fromCode keeps unknown codes as raw numbers instead of folding them
    // into UNDEFINED.
    if ((fields & 0x02000000) != 0) {
      colorManagement = ColorManagement.fromCode(buffer.getInt());
    } else {
      colorManagement = ColorManagement.UNDEFINED;
    }
    if ((fields & 0x04000000) != 0) {
      renderingIntent = RenderingIntent.fromCode(buffer.getInt());
    } else {
      renderingIntent = RenderingIntent.UNDEFINED;
    }
    if ((fields & 0x08000000) != 0) {
      materialType = MaterialType.fromCode(buffer.getInt());
    } else {
      materialType = MaterialType.UNDEFINED;
    }
    // Example: with bit 0x10000000 set and a stored value of 10, halftone becomes
    // Halftone.GRAY_SCALE; with 42 it becomes a new Halftone whose type is null.
    if ((fields & 0x10000000) != 0) {
      halftone = Halftone.fromCode(buffer.getInt());
    } else {
      halftone = Halftone.UNDEFINED;
    }
    // skipped values
    buffer.getInt();
    // Together with the read just above, four ints are consumed whatever the mask says,
    // immediately before the payload.
    buffer.getInt();
    buffer.getInt();
    buffer.getInt();
    // A zero length skips the range check and allocates nothing. Otherwise, a negative length or
    // one larger than what remains throws BufferUnderflowException before any array is made. For
    // example, dataLength 1000 with 40 bytes left fails without allocating 1000 bytes.
    if (dataLength != 0) {
      if (dataLength < 0 || dataLength > buffer.remaining()) {
        throw new BufferUnderflowException();
      }
      data = new byte[dataLength];
      // A relative bulk get fills the whole array and leaves the position at the end of the
      // payload.
      buffer.get(data);
    } else {
      data = EmptyArrays.BYTES;
    }
  }

  /** Reads a zero-terminated string from a fixed 32 byte field. */
  private static String readString(final ByteBuffer buffer) throws UnsupportedEncodingException {
    // All 32 bytes are consumed even when the text is shorter, which keeps the next field at its
    // expected position. buffer.get throws BufferUnderflowException if fewer than 32 bytes remain.
    byte[] s = new byte[32];
    buffer.get(s);
    // n ends at the index of the first zero byte, or at 32 if there is none. For example, bytes
    // 'A','B',0 followed by anything give n=2 and "AB"; nonzero bytes after the first zero are
    // ignored.
    int n = 0;
    while (n < s.length && s[n] != 0) {
      ++n;
    }
    // ISO8859-1 maps each byte to exactly one char, so the result has length n. The checked
    // exception is declared because the charset is named by a string.
    return new String(s, 0, n, "ISO8859-1");
  }

  /**
   * Wraps a halftone code. Known codes resolve to shared constants that carry a type, while any
   * other code gets its own instance with a null type that still keeps the raw number in index.
   */
  public static final class Halftone {
    private final HalftoneType type;
    private final int index;

    /**
     * Each constant's index is its HalftoneType ordinal. That equals its code in fromCode only
     * because both list the values in the same order; for example, GrayScale has ordinal 10 and
     * GRAY_SCALE is returned for code 10.
     */
    public static final Halftone UNDEFINED = new Halftone(HalftoneType.Undefined);
    public static final Halftone NONE = new Halftone(HalftoneType.None);
    public static final Halftone COARSE = new Halftone(HalftoneType.Coarse);
    public static final Halftone FINE = new Halftone(HalftoneType.Fine);
    public static final Halftone LINE_ART = new Halftone(HalftoneType.LineArt);
    public static final Halftone ERROR_DIFFUSION = new Halftone(HalftoneType.ErrorDiffusion);
    public static final Halftone RESERVED6 = new Halftone(HalftoneType.Reserved6);
    public static final Halftone RESERVED7 = new Halftone(HalftoneType.Reserved7);
    public static final Halftone RESERVED8 = new Halftone(HalftoneType.Reserved8);
    public static final Halftone RESERVED9 = new Halftone(HalftoneType.Reserved9);
    public static final Halftone GRAY_SCALE = new Halftone(HalftoneType.GrayScale);

    private Halftone(final HalftoneType type) {
      this(type, type.ordinal());
    }

    /**
     * Used only for unrecognised codes; it leaves type null and stores the code as given.
     */
    private Halftone(final int index) {
      this(null, index);
    }

    private Halftone(final HalftoneType type, final int index) {
      this.type = type;
      this.index = index;
    }

    /**
     * Codes 0 to 10 return the shared constants, so == works for them. Any other code, including
     * negative ones, yields a new object on each call: 42 gives type null and index 42, and two
     * results for 42 are not ==.
     */
    public static Halftone fromCode(final int code) {
      switch (code) {
        case 0:
          return UNDEFINED;
        case 1:
          return NONE;
        case 2:
          return COARSE;
        case 3:
          return FINE;
        case 4:
          return LINE_ART;
        case 5:
          return ERROR_DIFFUSION;
        case 6:
          return RESERVED6;
        case 7:
          return RESERVED7;
        case 8:
          return RESERVED8;
        case 9:
          return RESERVED9;
        case 10:
          return GRAY_SCALE;
        default:
          return new Halftone(code);
      }
    }
  }

  /**
   * The declaration order sets the ordinals that Halftone's constants use as their index, so it
   * must stay aligned with the switch in Halftone.fromCode.
   */
  public static enum HalftoneType {
    Undefined,
    None,
    Coarse,
    Fine,
    LineArt,
    ErrorDiffusion,
    Reserved6,
    Reserved7,
    Reserved8,
    Reserved9,
    GrayScale
  }

  /**
   * Uses the same scheme as Halftone: codes 0 to 3 map to shared constants with a kind, and any
   * other code gets a new instance with a null kind and the raw code as index.
   */
  public static final class MaterialType {
    private final MaterialKind kind;
    private final int index;

    public static final MaterialType UNDEFINED = new MaterialType(MaterialKind.Undefined);
    public static final MaterialType STANDARD = new MaterialType(MaterialKind.Standard);
    public static final MaterialType TRANSPARENCY = new MaterialType(MaterialKind.Transparency);
    public static final MaterialType GLOSSY = new MaterialType(MaterialKind.Glossy);

    private MaterialType(final MaterialKind kind) {
      this(kind, kind.ordinal());
    }

    private MaterialType(final int index) {
      this(null, index);
    }

    private MaterialType(final MaterialKind kind, final int index) {
      this.kind = kind;
      this.index = index;
    }

    /**
     * For example, code 3 returns GLOSSY, whose index is Glossy's ordinal 3, while code 7 returns
     * a new MaterialType with kind null and index 7.
     */
    public static MaterialType fromCode(final int code) {
      switch (code) {
        case 0:
          return UNDEFINED;
        case 1:
          return STANDARD;
        case 2:
          return TRANSPARENCY;
        case 3:
          return GLOSSY;
        default:
          return new MaterialType(code);
      }
    }
  }

  public static enum MaterialKind {
    Undefined,
    Standard,
    Transparency,
    Glossy;

    private final static MaterialKind[] VALUES = values();
  }

  /**
   * Holds a rendering-intent code. The five constants carry a kind, and unknown codes keep only
   * their number, with kind null.
   */
  public static final class RenderingIntent {
    private final RenderingIntentType kind;
    private final int index;

    public static final RenderingIntent UNDEFINED = new RenderingIntent(RenderingIntentType.Undefined);
    public static final RenderingIntent SATURATE = new RenderingIntent(RenderingIntentType.Saturate);
    public static final RenderingIntent CONTRAST = new RenderingIntent(RenderingIntentType.Contrast);
    public static final RenderingIntent COLORIMETRIC = new RenderingIntent(RenderingIntentType.Colorimetric);
    public static final RenderingIntent ABS_COLORIMETRIC = new RenderingIntent(RenderingIntentType.AbsColorimetric);

    private RenderingIntent(final RenderingIntentType kind) {
      this(kind, kind.ordinal());
    }

    private RenderingIntent(final int index) {
      this(null, index);
    }

    private RenderingIntent(final RenderingIntentType kind, final int index) {
      this.kind = kind;
      this.index = index;
    }

    /**
     * Codes 1 to 4 map in order to SATURATE through ABS_COLORIMETRIC. Their index equals the code
     * only because RenderingIntentType declares its constants in the same order.
     */
    static RenderingIntent fromCode(final int code) {
      switch (code) {
        case 0:
          return UNDEFINED;
        case 1:
          return SATURATE;
        case 2:
          return CONTRAST;
        case 3:
          return COLORIMETRIC;
        case 4:
          return ABS_COLORIMETRIC;
        default:
          return new RenderingIntent(code);
      }
    }
  }

  public static enum RenderingIntentType {
    Undefined,
    Saturate,
    Contrast,
    Colorimetric,
    AbsColorimetric;

    private final static RenderingIntentType[] VALUES = values();
  }

  /**
   * Holds a colour-management code in the same form: shared constants for codes 0 to 4 and a new
   * instance with a null kind for any other code.
   */
  public static final class ColorManagement {
    private final ColorManagementMode kind;
    private final int index;

    public static final ColorManagement UNDEFINED = new ColorManagement(ColorManagementMode.Undefined);
    public static final ColorManagement NONE = new ColorManagement(ColorManagementMode.None);
    public static final ColorManagement SYSTEM = new ColorManagement(ColorManagementMode.System);
    public static final ColorManagement DRIVER = new ColorManagement(ColorManagementMode.Driver);
    public static final ColorManagement DEVICE = new ColorManagement(ColorManagementMode.Device);

    private ColorManagement(final ColorManagementMode kind) {
      this(kind, kind.ordinal());
    }

    private ColorManagement(final int index) {
      this(null, index);
    }

    private ColorManagement(final ColorManagementMode kind, final int index) {
      this.kind = kind;
      this.index = index;
    }

    /**
     * For example, code 2 yields SYSTEM with index 2, and code 9 yields a new object with index 9
     * that matches none of the constants.
     */
    static ColorManagement fromCode(final int code) {
      switch (code) {
        case 0:
          return UNDEFINED;
        case 1:
          return NONE;
        case 2:
          return SYSTEM;
        case 3:
          return DRIVER;
        case 4:
          return DEVICE;
        default:
          return new ColorManagement(code);
      }
    }
  }

  public static enum ColorManagementMode {
    Undefined,
    None,
    System,
    Driver,
    Device;

    private final static ColorManagementMode[] VALUES = values();

  }

  /**
   * Decoded by passing VALUES, the constants in declaration order, to ElementAccess.getOrDefault
   * together with the code and Undefined as the fallback argument. Moving a constant can therefore
   * change what a stored code decodes to; the enums below follow the same pattern.
   */
  public static enum ImpositionMode {
    Undefined,
    System,
    OneUp;

    /**
     * values() builds a new array on every call, so caching it once keeps fromCode from allocating
     * each time it decodes.
     */
    private final static ImpositionMode[] VALUES = values();

    static ImpositionMode fromCode(final int code) {
      return ElementAccess.getOrDefault(VALUES, code, Undefined);
    }
  }

  public static enum FontSource {
    Undefined,
    Bitmap,
    Download,
    SubDev,
    DownloadOutline;

    private final static FontSource[] VALUES = values();

    static FontSource fromCode(final int code) {
      return ElementAccess.getOrDefault(VALUES, code, Undefined);
    }
  }

  public static enum LayoutDirection {
    Undefined,
    Simple,
    Vertical,
    Horizontal;

    private final static LayoutDirection[] VALUES = values();

    static LayoutDirection fromCode(final int code) {
      return ElementAccess.getOrDefault(VALUES, code, Undefined);
    }
  }

  public static enum ColorMode {
    Undefined,
    Monochrome,
    Color;

    private final static ColorMode[] VALUES = values();

    static ColorMode fromCode(final int code) {
      return ElementAccess.getOrDefault(VALUES, code, Undefined);
    }
  }

  /**
   * Each constant stores width then height. Rotated and transverse pairs differ only in that order
   * or in their name; for example, A4 is 210 by 297 mm and A4Rotated is 297 by 210 mm.
   */
  public static enum PaperSize {
    Undefined(null, null),
    Letter(Length.inches(8.5), Length.inches(11)),
    LetterSmall(Length.inches(8.5), Length.inches(11)),
    Tabloid(Length.inches(11), Length.inches(17)),
    Ledger(Length.inches(17), Length.inches(11)),
    Legal(Length.inches(8.5), Length.inches(14)),
    Statement(Length.inches(5.5), Length.inches(8.5)),
    Executive(Length.inches(7.25), Length.inches(10.5)),
    A3(Length.millimeters(297), Length.millimeters(420)),
    A4(Length.millimeters(210), Length.millimeters(297)),
    A4Small(Length.millimeters(210), Length.millimeters(297)),
    A5(Length.millimeters(148), Length.millimeters(210)),
    B4(Length.millimeters(257), Length.millimeters(364)),
    B5(Length.millimeters(182), Length.millimeters(257)),
    Folio(Length.inches(8.5), Length.inches(13)),
    Quarto(Length.millimeters(215), Length.millimeters(275)),
    Inch10X14(Length.inches(10), Length.inches(14)),
    Inch11X17(Length.inches(11), Length.inches(17)),
    Note(Length.inches(8.5), Length.inches(11)),
    Env9(Length.inches(3.875), Length.inches(8.875)),
    Env10(Length.inches(4.125), Length.inches(9.5)),
    Env11(Length.inches(4.5), Length.inches(10.375)),
    Env12(Length.inches(4.75), Length.inches(11)),
    Env14(Length.inches(5), Length.inches(11.5)),
    CSheet(Length.inches(17), Length.inches(22)),
    DSheet(Length.inches(22), Length.inches(34)),
    ESheet(Length.inches(34), Length.inches(44)),
    EnvDL(Length.millimeters(110), Length.millimeters(220)),
    EnvC5(Length.millimeters(162), Length.millimeters(229)),
    EnvC3(Length.millimeters(324), Length.millimeters(458)),
    EnvC4(Length.millimeters(229), Length.millimeters(324)),
    EnvC6(Length.millimeters(114), Length.millimeters(162)),
    EnvC65(Length.millimeters(114), Length.millimeters(229)),
    EnvB4(Length.millimeters(250), Length.millimeters(353)),
    EnvB5(Length.millimeters(176), Length.millimeters(250)),
    EnvB6(Length.millimeters(176), Length.millimeters(125)),
    EnvItaly(Length.millimeters(110), Length.millimeters(230)),
    EnvMonarch(Length.inches(3.875), Length.inches(7.5)),
    EnvPersonal(Length.inches(3.625), Length.inches(6.5)),
    FanFoldUS(Length.inches(14.875), Length.inches(11)),
    FanFoldStandardGerman(Length.inches(8.5), Length.inches(12)),
    FanFoldLegalGerman(Length.inches(8.5), Length.inches(13)),
    IsoB4(Length.millimeters(250), Length.millimeters(353)),
    JapanesePostcard(Length.millimeters(100), Length.millimeters(148)),
    Inch9X11(Length.inches(9), Length.inches(11)),
    Inch10X11(Length.inches(10), Length.inches(11)),
    Inch15X11(Length.inches(15), Length.inches(11)),
    EnvInvite(Length.millimeters(220), Length.millimeters(220)),
    /**
     * Reserved constants carry null dimensions but still take their places in the declaration
     * order, so the constants after them keep their ordinals: Reserved48 is ordinal 48,
     * Reserved119 is ordinal 119, and User, which follows Reserved255, is ordinal 256.
     */
    Reserved48(null, null),
    Reserved49(null, null),
    LetterExtra(Length.inches(9.5), Length.inches(12)),
    LegalExtra(Length.inches(9.5), Length.inches(15)),
    TabloidExtra(Length.inches(11.69), Length.inches(18)),
    A4Extra(Length.inches(9.27), Length.inches(12.69)),
    LetterTransverse(Length.inches(8.5), Length.inches(11)),
    A4Transverse(Length.millimeters(210), Length.millimeters(297)),
    LetterExtraTransverse(Length.inches(9.5), Length.inches(12)),
    APlus(Length.millimeters(227), Length.millimeters(356)),
    BPlus(Length.millimeters(305), Length.millimeters(487)),
    LetterPlus(Length.inches(8.5), Length.inches(12.69)),
    A4Plus(Length.millimeters(210), Length.millimeters(330)),
    A5Transverse(Length.millimeters(148), Length.millimeters(210)),
    B5Transverse(Length.millimeters(182), Length.millimeters(257)),
    A3Extra(Length.millimeters(322), Length.millimeters(445)),
    A5Extra(Length.millimeters(174), Length.millimeters(235)),
    B5Extra(Length.millimeters(201), Length.millimeters(276)),
    A2(Length.millimeters(420), Length.millimeters(594)),
    A3Transverse(Length.millimeters(297), Length.millimeters(420)),
    A3ExtraTransverse(Length.millimeters(322), Length.millimeters(445)),
    DoubleJapanesePostcard(Length.millimeters(200), Length.millimeters(148)),
    A6(Length.millimeters(105), Length.millimeters(148)),
    JapaneseEnvKaku2(Length.millimeters(240), Length.millimeters(332)),
    JapaneseEnvKaku3(Length.millimeters(216), Length.millimeters(277)),
    JapaneseEnvChou3(Length.millimeters(120), Length.millimeters(235)),
    JapaneseEnvChou4(Length.millimeters(90), Length.millimeters(205)),
    LetterRotated(Length.inches(11), Length.inches(8.5)),
    A3Rotated(Length.millimeters(420), Length.millimeters(297)),
    A4Rotated(Length.millimeters(297), Length.millimeters(210)),
    A5Rotated(Length.millimeters(210), Length.millimeters(148)),
    B4JisRotated(Length.millimeters(364), Length.millimeters(257)),
    B5JisRotated(Length.millimeters(257), Length.millimeters(182)),
    JapanesePostcardRotated(Length.millimeters(148), Length.millimeters(100)),
    DoubleJapanesePostcardRotated(Length.millimeters(148), Length.millimeters(200)),
    A6Rotated(Length.millimeters(148), Length.millimeters(105)),
    JapaneseEnvKaku2Rotated(Length.millimeters(332), Length.millimeters(240)),
    JapaneseEnvKaku3Rotated(Length.millimeters(277), Length.millimeters(216)),
    JapaneseEnvChou3Rotated(Length.millimeters(235), Length.millimeters(120)),
    JapaneseEnvChou4Rotated(Length.millimeters(205), Length.millimeters(90)),
    B6Jis(Length.millimeters(128), Length.millimeters(182)),
    B6JisRotated(Length.millimeters(182), Length.millimeters(128)),
    Inch12X11(Length.inches(12), Length.inches(11)),
    JapaneseEnvYou4(Length.millimeters(235), Length.millimeters(105)),
    JapaneseEnvYou4Rotated(Length.millimeters(105), Length.millimeters(235)),
    Prc16K(Length.millimeters(146), Length.millimeters(215)),
    Prc32K(Length.millimeters(97), Length.millimeters(151)),
    Prc32KBig(Length.millimeters(97), Length.millimeters(151)),
    PrcEnv1(Length.millimeters(102), Length.millimeters(165)),
    PrcEnv2(Length.millimeters(102), Length.millimeters(176)),
    PrcEnv3(Length.millimeters(125), Length.millimeters(176)),
    PrcEnv4(Length.millimeters(110), Length.millimeters(208)),
    PrcEnv5(Length.millimeters(110), Length.millimeters(220)),
    PrcEnv6(Length.millimeters(120), Length.millimeters(230)),
    PrcEnv7(Length.millimeters(160), Length.millimeters(230)),
    PrcEnv8(Length.millimeters(120), Length.millimeters(309)),
    PrcEnv9(Length.millimeters(229), Length.millimeters(324)),
    PrcEnv10(Length.millimeters(324), Length.millimeters(458)),
    Prc16kRotated(Length.millimeters(215), Length.millimeters(146)),
    Prc32kRotated(Length.millimeters(151), Length.millimeters(97)),
    Prc32kBigRotated(Length.millimeters(151), Length.millimeters(97)),
    PrcEnv1Rotated(Length.millimeters(165), Length.millimeters(102)),
    PrcEnv2Rotated(Length.millimeters(176), Length.millimeters(102)),
    PrcEnv3Rotated(Length.millimeters(176), Length.millimeters(125)),
    PrcEnv4Rotated(Length.millimeters(208), Length.millimeters(110)),
    PrcEnv5Rotated(Length.millimeters(220), Length.millimeters(110)),
    PrcEnv6Rotated(Length.millimeters(230), Length.millimeters(120)),
    PrcEnv7Rotated(Length.millimeters(230), Length.millimeters(160)),
    PrcEnv8Rotated(Length.millimeters(309), Length.millimeters(120)),
    PrcEnv9Rotated(Length.millimeters(324), Length.millimeters(229)),
    PrcEnv10Rotated(Length.millimeters(458), Length.millimeters(324)),
    Reserved119(null, null),
    Reserved120(null, null),
    Reserved121(null, null),
    Reserved122(null, null),
    Reserved123(null, null),
    Reserved124(null, null),
    Reserved125(null, null),
    Reserved126(null, null),
    Reserved127(null, null),
    Reserved128(null, null),
    Reserved129(null, null),
    Reserved130(null, null),
    Reserved131(null, null),
    Reserved132(null, null),
    Reserved133(null, null),
    Reserved134(null, null),
    Reserved135(null, null),
    Reserved136(null, null),
    Reserved137(null, null),
    Reserved138(null, null),
    Reserved139(null, null),
    Reserved140(null, null),
    Reserved141(null, null),
    Reserved142(null, null),
    Reserved143(null, null),
    Reserved144(null, null),
    Reserved145(null, null),
    Reserved146(null, null),
    Reserved147(null, null),
    Reserved148(null, null),
    Reserved149(null, null),
    Reserved150(null, null),
    Reserved151(null, null),
    Reserved152(null, null),
    Reserved153(null, null),
    Reserved154(null, null),
    Reserved155(null, null),
    Reserved156(null, null),
    Reserved157(null, null),
    Reserved158(null, null),
    Reserved159(null, null),
    Reserved160(null, null),
    Reserved161(null, null),
    Reserved162(null, null),
    Reserved163(null, null),
    Reserved164(null, null),
    Reserved165(null, null),
    Reserved166(null, null),
    Reserved167(null, null),
    Reserved168(null, null),
    Reserved169(null, null),
    Reserved170(null, null),
    Reserved171(null, null),
    Reserved172(null, null),
    Reserved173(null, null),
    Reserved174(null, null),
    Reserved175(null, null),
    Reserved176(null, null),
    Reserved177(null, null),
    Reserved178(null, null),
    Reserved179(null, null),
    Reserved180(null, null),
    Reserved181(null, null),
    Reserved182(null, null),
    Reserved183(null, null),
    Reserved184(null, null),
    Reserved185(null, null),
    Reserved186(null, null),
    Reserved187(null, null),
    Reserved188(null, null),
    Reserved189(null, null),
    Reserved190(null, null),
    Reserved191(null, null),
    Reserved192(null, null),
    Reserved193(null, null),
    Reserved194(null, null),
    Reserved195(null, null),
    Reserved196(null, null),
    Reserved197(null, null),
    Reserved198(null, null),
    Reserved199(null, null),
    Reserved200(null, null),
    Reserved201(null, null),
    Reserved202(null, null),
    Reserved203(null, null),
    Reserved204(null, null),
    Reserved205(null, null),
    Reserved206(null, null),
    Reserved207(null, null),
    Reserved208(null, null),
    Reserved209(null, null),
    Reserved210(null, null),
    Reserved211(null, null),
    Reserved212(null, null),
    Reserved213(null, null),
    Reserved214(null, null),
    Reserved215(null, null),
    Reserved216(null, null),
    Reserved217(null, null),
    Reserved218(null, null),
    Reserved219(null, null),
    Reserved220(null, null),
    Reserved221(null, null),
    Reserved222(null, null),
    Reserved223(null, null),
    Reserved224(null, null),
    Reserved225(null, null),
    Reserved226(null, null),
    Reserved227(null, null),
    Reserved228(null, null),
    Reserved229(null, null),
    Reserved230(null, null),
    Reserved231(null, null),
    Reserved232(null, null),
    Reserved233(null, null),
    Reserved234(null, null),
    Reserved235(null, null),
    Reserved236(null, null),
    Reserved237(null, null),
    Reserved238(null, null),
    Reserved239(null, null),
    Reserved240(null, null),
    Reserved241(null, null),
    Reserved242(null, null),
    Reserved243(null, null),
    Reserved244(null, null),
    Reserved245(null, null),
    Reserved246(null, null),
    Reserved247(null, null),
    Reserved248(null, null),
    Reserved249(null, null),
    Reserved250(null, null),
    Reserved251(null, null),
    Reserved252(null, null),
    Reserved253(null, null),
    Reserved254(null, null),
    Reserved255(null, null),
    /**
     * User, like Undefined and every Reserved entry, has null width and height, so code that reads
     * dimensions must handle null.
     */
    User(null, null);

    private final Length width;
    private final Length height;

    PaperSize() {
      this(null, null);
    }

    PaperSize(final Length width, final Length height) {
      this.width = width;
      this.height = height;
    }

    /**
     * This method sits above VALUES in the source. That is fine because it only runs after class
     * initialisation has set VALUES.
     */
    static PaperSize fromCode(final int code) {
      return ElementAccess.getOrDefault(VALUES, code, Undefined);
    }

    /**
     * Enum static fields are initialised after all the constants are built, so values() here
     * already sees every entry, User included.
     */
    private final static PaperSize[] VALUES = values();
  }

  /**
   * Orientation has three entries, and any code that fromCode cannot match is handed Undefined as
   * the fallback.
   */
  public static enum Orientation {
    Undefined,
    Portrait,
    Landscape;

    static Orientation fromCode(final int code) {
      return ElementAccess.getOrDefault(VALUES, code, Undefined);
    }

    private final static Orientation[] VALUES = values();
  }
}
