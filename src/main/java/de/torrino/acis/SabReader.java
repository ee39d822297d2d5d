/*
 * Decodes a binary ACIS stream into the typed tokens that AcisTokenInput callers ask for. Each
 * item is a one-byte tag, equal to the ordinal of a Tag constant, followed by a payload whose size
 * that tag's Codec knows. The public constructor checks the 15-byte signature and reads the
 * version. Readers made by next() cover one nested subtype block of the same byte array and share
 * version, sink and entity cache with their parent. When a read meets a SAT tag, a text reader
 * opened on the embedded name takes over all reads until skip() consumes the end-of-record tag,
 * which readTerminator() leaves in place.
 */
package de.torrino.acis;

import de.torrino.util.ImageUtils;
import de.torrino.util.StreamUtil;
import de.torrino.util.debug.Debug;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Function;

import unnamed.ComposableFunction;
import unnamed.EmptyArrays;
import unnamed.Point3;
import unnamed.Point3Impl;
import unnamed.Vector3;
import unnamed.Vector3D;

/**
 * A reader for a Binary ACIS file (SAB).
 */
public class SabReader implements TraceTokenInput
{
  /**
   * Read once when the class loads, from the sab.dump flag through ImageUtils.
   */
  static final boolean dumpEnabled = ImageUtils.getBooleanProperty("sab.dump", false);

  /**
   * Both signatures are 15 bytes long, so the constructor and isBinaryHeader read headerOne.length
   * bytes and compare against either.
   */
  public static final byte[] headerOne;
  public static final byte[] headerTwo;
  /**
   * Codec of tags without payload, such as True, False and the three markers: skip moves nothing,
   * and read yields an empty array.
   */
  static private final Codec emptyCodec = new Codec()
  {
    @Override
    public void skip(ByteBuffer buffer) { }

    @Override
    public byte[] read(ByteBuffer buffer)
    {
      return EmptyArrays.EMPTY_BYTES;
    }
  };

  /**
   * A one-byte length read as unsigned: byte 0xC8 comes back from get() as -56 and is raised by
   * 256 to 200, so lengths run from 0 to 255.
   */
  private static final Codec unsignedByteCodec = new PrefixedCodec()
  {
    @Override
    protected int readLength(ByteBuffer buffer)
    {
      int ubl = buffer.get();
      if (ubl < 0)
        ubl += 256;
      return ubl;
    }
  };

  /**
   * A four-byte little-endian length, signed, so a prefix above 2^31-1 arrives negative, which
   * skip rejects.
   */
  private static final Codec intCodec = new PrefixedCodec()
  {
    @Override
    protected int readLength(ByteBuffer buffer)
    {
      return buffer.getInt();
    }
  };
  private final int version; // needed to give version number to sub-reader
  /**
   * Little-endian. Sub-readers wrap a window of the same backing array, so positions are absolute
   * indexes into that array.
   */
  private final ByteBuffer buffer;
  private final EntityRegistry sink;
  /**
   * Shared with every sub-reader made by next(): an entity added through a sub-reader is found by
   * getEntity on the parent, and the reverse.
   */
  private final EntityPool objectCache;
  /**
   * Non-null from the first SAT tag of a record until skip() clears it; while it is set, every
   * typed read goes to this text reader and not to the binary buffer.
   */
  private AcisTokenInput delegate;
  /**
   * True only for readers built by next(); close() is allowed only on those.
   */
  private final boolean subtype;
  /**
   * The first identifier a sub-reader reads, named later in close()'s error when data is left
   * over; never set on the top-level reader.
   */
  private String lastKeyword;

  static
  {
    headerOne = new byte[] { 'A','C','I','S',' ','B','i','n','a','r','y','F','i','l','e' };
    headerTwo = new byte[] { 'A','S','M',' ','B','i','n','a','r','y','F','i','l','e','4' };
  }

  /**
   * The catch is not expected to run, since every Java platform supports ISO-8859-1.
   */
  private static String decodeLatin1(byte[] bytes)
  {
    try
    {
      return new String(bytes, "ISO-8859-1");
    }
    catch (UnsupportedEncodingException e)
    {
      return "<OUCH!>";
    }
  }

  /**
   * Builds a little-endian 32-bit value from bytes 0 to 3. The top byte is left unmasked so its
   * sign carries: {0x01,0,0,0} gives 1 and {0xFF,0xFF,0xFF,0xFF} gives -1.
   */
  private static int readInt32(byte[] bytes)
  {
    return bytes[3] << 24 | // NOSONAR - magic numbers are good here
           (bytes[2] & 0xff) << 16 |
           (bytes[1] & 0xff) << 8 |
           (bytes[0] & 0xff);
  }

  private static long readInt64(byte[] bytes)
  {
    return readInt64At(bytes, 0);
  }

  /**
   * Little-endian 64-bit value from bytes idx to idx+7. Every byte is masked with 0xffL, so no
   * sign spreads into higher bits. With idx 8 it reads bytes 8 to 15, the y coordinate of a
   * 24-byte Position payload.
   */
  private static long readInt64At(byte[] bytes, int idx)
  {
    return
        (bytes[7 + idx] & 0xffL) << 56 | // NOSONAR - magic numbers are good here
            (bytes[6 + idx] & 0xffL) << 48 |
            (bytes[5 + idx] & 0xffL) << 40 |
            (bytes[4 + idx] & 0xffL) << 32 |
            (bytes[3 + idx] & 0xffL) << 24 |
            (bytes[2 + idx] & 0xffL) << 16 |
            (bytes[1 + idx] & 0xffL) << 8 |
            (bytes[idx] & 0xffL);
  }

  private static String int32ToString(byte[] bytes)
  {
    return Integer.toString(readInt32(bytes));
  }

  private static String doubleToStringAt(byte[] bytes, int index)
  {
    return Double.toString(Double.longBitsToDouble(readInt64At(bytes, index)));
  }

  private static String int64ToString(byte[] bytes)
  {
    return Long.toString(readInt64(bytes));
  }

  /**
   * Sub-reader over a window cut out by next(). delegate and lastKeyword start null, so the block
   * begins in binary mode.
   */
  private SabReader(ByteBuffer substream, SabReader parent)
  {
    this.version = parent.version;
    this.buffer = substream;
    this.sink = parent.sink;
    this.objectCache = parent.objectCache;
    this.subtype = true;
  }

  /**
   * Standard constructor for binary stream.
   *
   * @param bytes the binary file data. It is not copied, so ensure, that the data does not
   *              change during the lifetime of the {@code SabReader} instance. If you can not
   *              guarantee this, use {@linkplain Arrays#copyOf(Object[], int)} or
   *              {@linkplain Arrays#copyOfRange(Object[], int, int)} first.
   * @param sink  The sink that will receive all relevant
   *              {@linkplain AcisEntity entities} in this binary file.
   * @throws AcisException in case of errors, e.g. if the asset does not contain
   *                       a SAB stream, or the stream is invalid in some way.
   */
  public SabReader(byte[] bytes, EntityRegistry sink) throws AcisException
  {
    this.sink = sink;
    // The cache is created only here and handed on to all sub-readers.
    this.objectCache = new SubEntityList();
    // The array is wrapped, not copied, which lets next() reach it again through buffer.array().
    buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);

    // Data shorter than the signature and the version is no SAB file either.
    if (buffer.remaining() < headerOne.length + 4)
      throw new AcisException("Not a SAB file!");
    byte[] fileStart = new byte[headerOne.length];
    buffer.get(fileStart);

    // Either signature is accepted; the exception message lists the bytes actually found.
    if (!Arrays.equals(fileStart, headerOne) && !Arrays.equals(fileStart, headerTwo))
      throw new AcisException("Not a SAB file!\n" + Arrays.toString(fileStart));

    // The version is the four bytes after the signature, read without a tag. The length check
    // above guarantees they are there: a 10-byte array already fails because 10 is below 15 + 4.
    version = readShort();
    subtype = false;
  }

  @Override
  public boolean atEnd()
  {
    // An empty buffer gives false, as does any next tag other than EORMarker.
    boolean result = false;
    if (buffer.hasRemaining())
    {
      // Only peeks: finally restores the position whether the tag was read or refused, and an
      // AcisExceptionBase error is logged and leaves the result false.
      int startPos = buffer.position();
      try
      {
        result = readTag() == Tag.EORMarker;
      }
      catch (AcisExceptionBase e)
      {
        Debug.debug(e);
      }
      finally
      {
        buffer.position(startPos);
      }
    }
    return result;
  }

  /**
   * Used for debugging
   */
  @Override
  public void dumpTokens() throws LocalizedAcisException
  {
    // Prints every item from the current position to the end on standard output, then moves back
    // to where it started.
    int startPos = buffer.position();
    while (buffer.hasRemaining())
    {
      Tag tag = readTag();
      byte[] data = tag.codec.read(buffer);
      System.out.printf("%20s [%d]: %s\n", tag, data.length, tag.formatter.apply(data));
    }
    buffer.position(startPos);
  }

  /**
   * Describes a number of items for debugging.
   *
   * @param itemCount the maximum number of items to include in the description
   * @return the description
   * @throws LocalizedAcisException on stream error
   */
  public String describeItems(int itemCount) throws LocalizedAcisException
  {
    // Same walk as dumpTokens, but into a String and stopping after itemCount items. Because of
    // the pre-decrement, 0 yields an empty string and 2 yields at most two lines. finally restores
    // the position even if an item fails.
    int startPos = buffer.position();
    try
    {
      StringBuilder result = new StringBuilder();
      while (buffer.hasRemaining() && --itemCount >= 0)
      {
        Tag tag = readTag();
        byte[] data = tag.codec.read(buffer);
        result.append(String.format("%20s [%d]: %s\n", tag, data.length, tag.formatter.apply(data)));
      }
      return result.toString();
    }
    finally
    {
      buffer.position(startPos);
    }
  }

  private Tag readTag() throws LocalizedAcisException
  {
    // get() yields -128 to 127, so tag bytes 0x80 and above arrive negative and are refused in
    // tagOf.
    return tagOf(buffer.get());
  }

  /**
   * The tag byte is the ordinal of the Tag constant: 19 gives Position and 23 gives Int64. Zero
   * would be Undefined, which has no codec, so it is refused along with anything outside 1 to 23.
   */
  public static Tag tagOf(int id) throws LocalizedAcisException
  {
    if (id <= 0 || id >= Tag.TAGS.length)
      throw new LocalizedAcisException(LocalizedAcisException.MessageKey.UnsupportedLowLevelItem,
          String.format("Tag %d", id));

    return Tag.TAGS[id];
  }

  /**
   * Reads the SAT payload, a four-byte length and that many ASCII bytes, and passes the decoded
   * string to AcisUtil.createReader with this reader's version and sink. The resulting reader
   * serves all later reads of the record.
   */
  private void openDelegate()
  {
    int subnameLength = buffer.getInt();
    // A negative length or one past the end throws before any array is allocated.
    if (subnameLength < 0 || subnameLength > buffer.remaining())
      throw new BufferUnderflowException();
    byte[] subname = new byte[subnameLength];
    buffer.get(subname);
    delegate = AcisUtil.createReader(version, sink, new String(subname, StandardCharsets.US_ASCII));
  }

  @Override
  public int readEntityIndex(int id) { return id;}

  @Override
  public int readInt() throws AcisException, AcisParseException, LocalizedAcisException
  {
    // The pattern of every typed read. In binary mode, read a tag and its payload. On a SAT tag,
    // open the text reader and let it read the value. Once a text reader is open, leave the binary
    // buffer alone.
    if (delegate == null)
    {
      Tag tag = readTag();
      switch (tag)
      {
      // Long is four bytes, Short two and Byte one, all signed, so a Byte payload of 0xFF returns
      // -1.
      case Long:
        return buffer.getInt();
      case Short:
        return buffer.getShort();
      case Byte:
        return buffer.get();
      case SAT:
        openDelegate();
        break;
      default:
        throw new AcisException(String.format("Not an integer value: %s", tag));
      }
    }
    return delegate.readInt();
  }

  @Override
  public long readLong() throws AcisException, AcisParseException, LocalizedAcisException
  {
    if (delegate == null)
    {
      Tag tag = readTag();
      switch (tag)
      {
      // Only Int64 and SAT are accepted; a four-byte Long tag is refused here.
      case SAT:
        openDelegate();
        break;
      case Int64:
        return buffer.getLong();
      default:
        throw new AcisException(String.format("Not an int64 value: %s", tag));
      }
    }
    return delegate.readLong();
  }

  /**
   * Reads four bytes with no tag and without looking at the delegate; the constructor uses it for
   * the version right after the signature.
   */
  @Override
  public int readShort()
  {
    return buffer.getInt();
  }

  @Override
  public int readUnsigned() throws AcisParseException, LocalizedAcisException
  {
    if (delegate == null)
    {
      Tag tag = readTag();
      switch (tag)
      {
        case SAT:
          openDelegate();
          break;
        case Reference:
        return buffer.getInt();
        default:
          throw new LocalizedAcisException(LocalizedAcisException.MessageKey.UnexpectedLowLevelItem,
              Tag.Reference.toString(), tag.toString());
      }
    }
    return delegate.readUnsigned();
  }

  @Override
  public double readDouble() throws AcisException, AcisParseException, LocalizedAcisException
  {
    if (delegate == null)
    {
      Tag tag = readTag();
      switch (tag)
      {
      case SAT:
        openDelegate();
        break;
      // A four-byte Float is widened to double.
      case Float:
        return buffer.getFloat();
      case Double:
        return buffer.getDouble();
      default:
        throw new AcisException(String.format("Not a double: %s", tag));
      }
    }
    return delegate.readDouble();
  }

  @Override
  public Vector3D readVector() throws AcisParseException, LocalizedAcisException
  {
    if (delegate == null)
    {
      Tag tag = readTag();
      switch (tag)
      {
      case SAT:
        openDelegate();
        break;
      // The payload is three little-endian doubles in x, y, z order, 24 bytes in all.
      case Vector:
        double vx = buffer.getDouble();
        double vy = buffer.getDouble();
        double vz = buffer.getDouble();
        return new Vector3(vx, vy, vz);
      default:
        throw new LocalizedAcisException(LocalizedAcisException.MessageKey.UnexpectedLowLevelItem,
            Tag.Vector.toString(), tag.toString());
      }
    }
    return delegate.readVector();
  }

  @Override
  public Point3 readPoint() throws AcisParseException, LocalizedAcisException
  {
    if (delegate == null)
    {
      Tag tag = readTag();
      switch (tag)
      {
      case SAT:
        openDelegate();
        break;
      // Same 24-byte layout as a Vector, returned as a point.
      case Position:
        double px = buffer.getDouble();
        double py = buffer.getDouble();
        double pz = buffer.getDouble();
        return new Point3Impl(px, py, pz);
      default:
        throw new LocalizedAcisException(LocalizedAcisException.MessageKey.UnexpectedLowLevelItem,
            Tag.Position.toString(), tag.toString());
      }
    }
    return delegate.readPoint();
  }

  @Override
  public String readString() throws AcisException, AcisParseException, LocalizedAcisException
  {
    // Only a start value: every path that reaches the checks below assigns a real length first.
    int explicitLength = Integer.MIN_VALUE;
    if (delegate == null)
    {
      Tag tag = readTag();
      switch (tag)
      {
      case SAT:
        openDelegate();
        return delegate.readString();
      // The three string tags differ only in their length prefix. One and two bytes are read as
      // unsigned, so a two-byte prefix of 0xFFFE becomes -2 and then 65534. The four-byte prefix
      // stays signed.
      case ShortCharString:
        explicitLength = buffer.get();
        if (explicitLength < 0)
          explicitLength += 256;
        break;
      case CharString:
        explicitLength = buffer.getShort();
        if (explicitLength < 0)
          explicitLength += 65536;
        break;
      case LongCharString:
        explicitLength = buffer.getInt();
        break;
      default:
        throw new AcisException(String.format("Not a string: %s", tag));
      }
      // Only a negative LongCharString length gets here. The message shows it as unsigned 32-bit,
      // so -1 prints as 4294967295.
      if (explicitLength < 0)
        throw new AcisException(String.format("Length too long: %s", 0x1_0000_0000L + explicitLength));
      // A length past the end of the buffer throws before the array is allocated.
      if (explicitLength > buffer.remaining())
        throw new BufferUnderflowException();

      byte[] bytes = new byte[explicitLength];
      buffer.get(bytes);
      try
        {
          return new String(bytes, "ISO-8859-1");
        }
      catch (UnsupportedEncodingException e)
      {
        Debug.error(e);
      }
    }
    return delegate.readString();
  }

  @Override
  public <E extends Enum<E>> E readEnum(Class<E> enumClass,
                                        Function<String, E> getByName,
                                        Function<Integer, E> getByIndex)
      throws AcisException, AcisParseException, LocalizedAcisException
  {
    if (delegate == null)
    {
      Tag tag = readTag();
      switch (tag)
      {
      case SAT:
        openDelegate();
        break;
      // An Enum item carries the entry number and a KeywordLast item carries the entry name;
      // either lookup returning null is an error naming the enum class.
      case Enum:
        int entryNo = buffer.getInt();
        E enumValue = getByIndex.apply(entryNo);
        if (enumValue == null)
          throw new AcisException(String.format("Unexpected enum value %d for enum %s!", entryNo, enumClass.getCanonicalName()));
        return enumValue;
      case KeywordLast:
        // A 256-byte buffer holds any one-byte length, up to 255.
        String keyword = readPrefixedString(new byte[256]);
        enumValue = getByName.apply(keyword);
        if (enumValue != null)
          return enumValue;

        throw new AcisException(String.format("Unexpected enum index %s for enum %s!", keyword, enumClass.getCanonicalName()));
      default:
        throw new AcisException(String.format("Not an enum: %s", tag));
      }
    }
    return delegate.readEnum(enumClass, getByName, getByIndex);
  }

  @Override
  public boolean readBoolean(BooleanFormat format) throws AcisException, AcisParseException, LocalizedAcisException
  {
    // format plays no part in binary mode, where the value is in the tag itself; it is only passed
    // on to the text reader.
    if (delegate == null)
    {
      Tag tag = readTag();
      switch (tag)
      {
        case SAT:
          openDelegate();
          break;
        case False:
          return false;
        case True:
          return true;
        default:
          throw new AcisException(String.format("Not a boolean: %s", tag));
      }
    }
    return delegate.readBoolean(format);
  }

  @Override
  public String readIdentifier() throws AcisException, LocalizedAcisException
  {
    if (delegate == null)
    {
      Tag tag = readTag();
      switch (tag)
      {
        case SAT:
          openDelegate();
          return delegate.readIdentifier();
        case KeywordLast:
        case KeywordPart:
          // A keyword is a chain of KeywordPart items closed by one KeywordLast, joined with '-':
          // parts x and y with last z give x-y-z. Any other tag inside the chain is an error.
          StringBuilder keyword = new StringBuilder(1024);
          // Reused for every part, since each part is turned into a String before the next read.
          byte[] stringBuffer = new byte[256];
          while (tag == Tag.KeywordPart)
          {
            keyword.append(readPrefixedString(stringBuffer)).append('-');
            tag = readTag();
          }
          if (tag == Tag.KeywordLast)
            keyword.append(readPrefixedString(stringBuffer));
          else
            throw new AcisException(String.format("Not a keyword: %s", tag));
          final String keywordStr = keyword.toString();
          // A sub-reader keeps only its first keyword, for the message in close().
          if (subtype && lastKeyword == null)
            lastKeyword = keywordStr;
          // The two end-of-data keywords come back as null, not as their text.
          return !"End-of-ASM-data".equals(keywordStr) && !"End-of-ACIS-data".equals(keywordStr) ? keywordStr : null;
        default:
          throw new AcisException(String.format("Not a keyword: %s", tag));
      }
    }
    return delegate.readIdentifier();
  }

  private String readPrefixedString(byte[] stringBuffer)
  {
    // An unsigned one-byte length from 0 to 255, so the caller's 256-byte buffer always fits.
    int length = buffer.get();
    if (length < 0)
      length += 256;
    buffer.get(stringBuffer, 0, length);
    try
    {
      return new String(stringBuffer, 0, length, "ISO-8859-1");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new AcisRuntimeException("Unsupported charset");
    }
  }

  @Override
  public String readTerminator() throws AcisParseException
  {
    if (delegate == null)
    {
      // Skips every item up to and including the end-of-record tag, so values the caller did not
      // read are passed over.
      Tag tag;
      do
      {
        tag = readTag();
        tag.skipItem(buffer);
      }
      while (tag != Tag.EORMarker);

      // EORMarker is one byte with no payload, so stepping back one byte makes it the next item
      // again for skip().
      buffer.position(buffer.position() - 1);
      // No terminator text is taken from the binary stream, so an empty string is returned.
      return "";
    }
    return delegate.readTerminator();
  }

  @Override
  public void skip() throws LocalizedAcisException
  {
    // Every record must end with EORMarker here; consuming it leaves the buffer at the next
    // record.
    Tag tag = readTag();
    if (tag != Tag.EORMarker)
      throw new LocalizedAcisException(LocalizedAcisException.MessageKey.UnexpectedLowLevelItem,
          Tag.EORMarker.toString(), tag.toString());

    // Clearing the text reader makes the next record start in binary mode again.
    if (delegate != null)
    {
      delegate = null;
    }
  }

  @Override
  public AcisTokenInput next() throws AcisException, LocalizedAcisException
  {
    // Cuts the subtype block that follows into its own reader and moves this reader past the
    // block.
    Tag tag = readTag();
    if (tag != Tag.SubtypeStartMarker)
      throw new AcisException(String.format("Start marker expected, but got %s!", tag));

    // skip sub-stream
    int offset = buffer.position();
    // Nested start and end markers are counted, so only the matching end marker stops the scan; an
    // end-of-record tag before it means the block has no end and is an error.
    int nestingLevel = 1;
    while (nestingLevel > 0)
    {
      tag = readTag();
      tag.skipItem(buffer);
      switch (tag)
      {
      case SubtypeStartMarker:
        ++nestingLevel;
        break;
      case SubtypeEndMarker:
        --nestingLevel;
        break;
      case EORMarker:
        throw new AcisException("Subtype end not found in record, nesting level is " + nestingLevel);
      default:
        break;
      }
    }
    int endPos = buffer.position();
    // endPos lies just past the closing SubtypeEndMarker, a single byte with no payload, and
    // subtracting 1 leaves that byte out. For example, offset 100 with the closing marker at 120
    // gives endPos 121, length 20 and a window from 100 to 119.
    int length = endPos - 1 - offset;

    byte[] subData = buffer.array();
    // Wrapping the same array with offset and length keeps positions absolute, so a sub-reader can
    // itself call next() and buffer.array().
    return new SabReader(ByteBuffer.wrap(subData, offset, length).order(ByteOrder.LITTLE_ENDIAN), this);
  }

  @Override
  public void close() throws AcisException
  {
    // Only sub-readers may be closed, and only once every byte of their window is consumed;
    // otherwise the error names the first keyword and lists every item left over.
    if (!subtype)
      throw new AcisException("endSubTypeRead() called for non-subtype reader!");

    if (buffer.remaining() != 0)
      throw new LocalizedAcisException(LocalizedAcisException.MessageKey.SurplusSubPrimitiveData,
          lastKeyword, describeItems(Integer.MAX_VALUE));
  }

  @Override
  public int getVersion()
  {
    return version;
  }

  @Override
  public void bindReference(int id, EntityBinder binder) throws AcisParseException
  {
    // Binders go straight to the sink shared by all readers of the file.
    sink.bindReference(id, binder);
  }

  @Override
  public <T extends AcisEntity> T getEntity(int id, Class<T> objectClass) throws AcisParseException
  {
    return objectCache.getEntity(id, objectClass);
  }

  @Override
  public void addEntity(AcisEntity entity)
  {
    objectCache.addEntity(entity);
  }

  /**
   * Consumes up to 15 bytes of the stream and does not rewind it. An EOFException from readFully
   * counts as not binary.
   */
  public static boolean isBinaryHeader(InputStream in) throws IOException
  {
    byte[] start = new byte[headerOne.length];
    try
    {
      StreamUtil.readFully(in, start);
      return Arrays.equals(start, headerOne) || Arrays.equals(start, headerTwo);
    }
    catch (EOFException e)
    {
      return false;
    }
  }

  static String formatInt64(byte[] bytes) { return int64ToString(bytes); }
  static String formatInt32(byte[] bytes) { return int32ToString(bytes); }
  static String formatLatin1(byte[] bytes) { return decodeLatin1(bytes); }

  /**
   * The order of constants is the wire encoding, since tagOf uses the byte as an ordinal:
   * inserting, removing or reordering constants changes how every file decodes. Each constant
   * pairs the codec that knows its payload size with a formatter used only for debug text.
   */
  public enum Tag
  {
    /**
     * Ordinal 0 has neither codec nor formatter; tagOf never returns it, and skipItem refuses it.
     */
    Undefined(null, null),
    Byte(new FixedSizeCodec(1), bytes -> String.format("%02X", bytes[0] & 0xff)),
    Char(new FixedSizeCodec(1), bytes -> Character.toString((char)bytes[0])),
    /**
     * A two-byte little-endian value whose sign comes from the high byte.
     */
    Short(new FixedSizeCodec(2), bytes -> java.lang.Short.toString((short)(bytes[1] << 8 | (bytes[0] & 0xff)))),
    Long(new FixedSizeCodec(4), SabReader::formatInt32),
    /**
     * Reinterprets the four bytes as float bits.
     */
    Float(new FixedSizeCodec(4), bytes -> java.lang.Float.toString(java.lang.Float.intBitsToFloat(readInt32(bytes)))),
    Double(new FixedSizeCodec(8), bytes -> doubleToStringAt(bytes, 0)),
    ShortCharString(unsignedByteCodec, SabReader::formatLatin1),
    CharString(new PrefixedCodec()
    {
      @Override
      protected int readLength(ByteBuffer buffer)
      {
        int len = buffer.getShort();
        if (len < 0)
          len += 65536;
        return len;
      }
    }, SabReader::formatLatin1),
    LongCharString(intCodec, SabReader::formatLatin1),
    True(emptyCodec, bytes -> "true"),
    False(emptyCodec, bytes -> "false"),
    Reference(new FixedSizeCodec(4), SabReader::formatInt32),
    KeywordLast(unsignedByteCodec, SabReader::formatLatin1),
    KeywordPart(unsignedByteCodec, SabReader::formatLatin1),
    SubtypeStartMarker(emptyCodec, bytes -> "<SUB_START>"),
    SubtypeEndMarker(emptyCodec, bytes -> "<SUB_END>"),
    EORMarker(emptyCodec, bytes -> "<EOR>\n"),
    SAT(intCodec, SabReader::formatLatin1),
    Position(new FixedSizeCodec(24),
        bytes -> String.format("%s, %s, %s",
            doubleToStringAt(bytes, 0),
            doubleToStringAt(bytes, 8),
            doubleToStringAt(bytes, 16)
        )),
    Vector(new FixedSizeCodec(24),
        bytes -> String.format("%s, %s, %s",
            doubleToStringAt(bytes, 0),
            doubleToStringAt(bytes, 8),
            doubleToStringAt(bytes, 16)
        )),
    Enum(new FixedSizeCodec(4), SabReader::formatInt32),
    /**
     * Every use of tag 22 throws, whether the item is skipped, read or formatted.
     */
    Unknown22(new Codec()
    {
      @Override
      public void skip(ByteBuffer buffer)
      {
        throw new AcisRuntimeException("Unsupported tag 22!");
      }

      @Override
      public byte[] read(ByteBuffer buffer)
      {
        throw new AcisRuntimeException("Unsupported tag 22!");
      }
    }, bytes -> {
      throw new AcisRuntimeException("Unsupported tag 22");
    }),
    Int64(new FixedSizeCodec(8), SabReader::formatInt64);

    private final Codec codec;
    private final ComposableFunction<String, byte[]> formatter;
    static final Tag[] TAGS;

    static
    {
      // values() returns a new array on each call, so it is taken once here for tagOf.
      TAGS = values();
    }

    Tag(Codec codec, ComposableFunction<String, byte[]> formatter)
    {
      this.codec = codec;
      this.formatter = formatter;
    }

    /**
     * Steps over this tag's payload without decoding it; readTerminator and next use it to pass
     * over items.
     */
    void skipItem(ByteBuffer buffer) throws LocalizedAcisException
    {
      if (codec == null)
        throw new LocalizedAcisException(LocalizedAcisException.MessageKey.UnsupportedLowLevelItem, "Tag 0");
      codec.skip(buffer);
    }
  }

  /**
   * A payload with a fixed byte count set by the tag, such as 24 for Position and Vector.
   */
  private static class FixedSizeCodec implements Codec
  {
    private final int size;

    private FixedSizeCodec(int size)
    {
      this.size = size;
    }

    @Override
    public void skip(ByteBuffer buffer)
    {
      // Checked first because moving the position past the limit would throw
      // IllegalArgumentException, not an underflow.
      if (size > buffer.remaining())
        throw new BufferUnderflowException();
      buffer.position(buffer.position() + size);
    }

    @Override
    public byte[] read(ByteBuffer buffer)
    {
      byte[] data = new byte[size];
      // ByteBuffer.get throws BufferUnderflowException by itself when fewer than size bytes
      // remain.
      buffer.get(data);
      return data;
    }
  }

  /**
   * skip moves past one payload without copying it; read returns the payload bytes.
   */
  private interface Codec
  {
    void skip(ByteBuffer buffer);
    byte[] read(ByteBuffer buffer);
  }

  /**
   * A payload preceded by a length whose width each subclass sets through readLength; both methods
   * consume the prefix first.
   */
  private abstract static class PrefixedCodec implements Codec
  {
    protected PrefixedCodec() { }

    @Override
    public void skip(ByteBuffer buffer)
    {
      int asm_size = readLength(buffer);
      if (asm_size < 0 || asm_size > buffer.remaining())
        throw new BufferUnderflowException();
      buffer.position(buffer.position() + asm_size);
    }

    @Override
    public byte[] read(ByteBuffer buffer)
    {
      int asm_size = readLength(buffer);
      // A length of zero or below yields the shared empty array, with the prefix already consumed.
      if (asm_size > 0)
      {
        if (asm_size > buffer.remaining())
          throw new BufferUnderflowException();
        byte[] result = new byte[asm_size];
        buffer.get(result);
        return result;
      }
      else
      {
        return EmptyArrays.EMPTY_BYTES;
      }
    }

    protected abstract int readLength(ByteBuffer buffer);
  }
}
