/*
 * Abstract base for a pair of group code and value, where the group code alone selects a TypeDef
 * through typeOf. Each TypeDef reads its value from a DxfReader and reports it to a
 * RecordListener, replays a stored tag to a listener (dispatch calls writeValue), and decodes a
 * tag from a ValueAccessor. Subclasses supply getValue, write and withGroupCode. The typed
 * getters, string form, equality and hashing all go through getValue, so a subclass only has to
 * expose its boxed value.
 */
package unnamed;

import de.torrino.cad.CadException;
import de.torrino.cad.Drawing;
import de.torrino.cad.InvalidVersionException;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DbContext;
import de.torrino.ac.database.Handle;
import de.torrino.ac.fonts.FontTypes;
import de.torrino.util.debug.Debug;

/**
 * The basic value object.
 */
public abstract class Tag
{

  /**
   * A formatter that returns all data in a single line. Format: <br/> {@code %4d: %s}
   */
  public static final ComposableFunction<String, Tag> SHORT_FORMATTER = tag -> String.format("%4d: %s", tag.getGroupCode(), tag.getValueString());

  /**
   * A formatter that returns all data in two lines. Format: <br/> {@code %3d\n%s}
   */
  public static final ComposableFunction<String, Tag> NEWLINE_FORMATTER = tag -> String.format("%3d\n%s", tag.getGroupCode(), tag.getValueString());

  /**
   * Shared singletons, compared by identity as getLong does with == Tag.HANDLE; that is why
   * HANDLE, LTYPE and CLASS are separate instances although all three are StringType with type
   * code 1.
   */
  public static final TypeDef COMMENT = new CommentType("COMMENT");
  public static final TypeDef UNKNOWN = new UnknownType("UNKNOWN");
  public static final TypeDef STRING = new StringType("STRING");
  public static final TypeDef HANDLE = new StringType("HANDLE");
  public static final TypeDef LTYPE = new StringType("LTYPE");
  /**
   * ENTITY and KEYWORD share EntityType with type code 2; of the two, only KEYWORD appears in the
   * tables, at group code 0.
   */
  @Deprecated
  public static final TypeDef ENTITY = new EntityType("ENTITY");
  public static final TypeDef KEYWORD = new EntityType("KEYWORD");
  public static final TypeDef CLASS = new StringType("CLASS");
  public static final TypeDef INT16 = new Int16Type("INT16");
  /**
   * FLOAT, XVAL, YVAL and ZVAL are separate DoubleType instances with the same type code 4, so
   * DoubleTag accepts all of them while callers can still tell them apart by identity.
   */
  public static final TypeDef FLOAT = new DoubleType("FLOAT");
  public static final TypeDef XVAL = new DoubleType("XVAL");
  public static final TypeDef YVAL = new DoubleType("YVAL");
  public static final TypeDef ZVAL = new DoubleType("ZVAL");
  public static final TypeDef BYTEARR = new ByteArrayType("BYTEARR");
  public static final TypeDef INT8 = new Int8Type("INT8");
  public static final TypeDef INT32 = new Int32Type("INT32");
  public static final TypeDef INT64 = new Int64Type("INT64");
  public static final TypeDef BOOLEAN = new BooleanType("BOOLEAN");
  /**
   * The only state a tag holds besides the subclass value; the type is never stored and getType
   * recomputes it from this code.
   */
  private final short groupCode;

  protected Tag(final short groupCode)
  {
    this.groupCode = groupCode;
  }

  /**
   * The table for retrieving types by group code.
   */
  public static final TypeDef[] TYPE_TABLE = {
          /* 000 */ Tag.KEYWORD, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING,
          /* 010 */ Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL,
          /* 020 */ Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL,
          /* 030 */ Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL,
          /* 040 */ Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT,
          /* 050 */ Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT,
          /* 060 */ Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16,
          /* 070 */ Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16,
          /* 080 */ Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN,
          /* 090 */ Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32,
          /* 100 */ Tag.CLASS, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING,
          /* 110 */ Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL,
          /* 120 */ Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL,
          /* 130 */ Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL,
          /* 140 */ Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT,
          /* 150 */ Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN,
          /* 160 */ Tag.INT64, Tag.INT64, Tag.INT64, Tag.INT64, Tag.INT64, Tag.INT64, Tag.INT64, Tag.INT64, Tag.INT64, Tag.INT64,
          /* 170 */ Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16,
          /* 180 */ Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN,
          /* 190 */ Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN,
          /* 200 */ Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN,
          /* 210 */ Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL,
          /* 220 */ Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL,
          /* 230 */ Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL,
          /* 240 */ Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN,
          /* 250 */ Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN,
          /* 260 */ Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN,
          /* 270 */ Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16,
          /* 280 */ Tag.INT8, Tag.INT8, Tag.INT8, Tag.INT8, Tag.INT8, Tag.INT8, Tag.INT8, Tag.INT8, Tag.INT8, Tag.INT8,
          /* 290 */ Tag.BOOLEAN, Tag.BOOLEAN, Tag.BOOLEAN, Tag.BOOLEAN, Tag.BOOLEAN, Tag.BOOLEAN, Tag.BOOLEAN, Tag.BOOLEAN, Tag.BOOLEAN, Tag.BOOLEAN,
          /* 300 */ Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING,
          /* 310 */ Tag.BYTEARR, Tag.BYTEARR, Tag.BYTEARR, Tag.BYTEARR, Tag.BYTEARR, Tag.BYTEARR, Tag.BYTEARR, Tag.BYTEARR, Tag.BYTEARR, Tag.BYTEARR,
          /* 320 */ Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE,
          /* 330 */ Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE,
          /* 340 */ Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE,
          /* 350 */ Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE,
          /* 360 */ Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE,
          /* 370 */ Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16,
          /* 380 */ Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16,
          /* 390 */ Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE,
          /* 400 */ Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16,
          /* 410 */ Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING,
          /* 420 */ Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32,
          /* 430 */ Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING,
          /* 440 */ Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32,
          /* 450 */ Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32, Tag.INT32,
          /* 460 */ Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT,
          /* 470 */ Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING,
          /* 480 */ Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE, Tag.HANDLE};

  /**
   * Auxiliary table for extended entity data.
   */
  public static final TypeDef[] EXT_TABLE = {
          /* 000 */ Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.BYTEARR,
          /* 005 */ Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING, Tag.STRING,
          /* 010 */ Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL, Tag.XVAL,
          /* 020 */ Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL, Tag.YVAL,
          /* 030 */ Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL, Tag.ZVAL,
          /* 040 */ Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT,
          /* 050 */ Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT, Tag.FLOAT,
          /* 060 */ Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16, Tag.INT16,
          /* 070 */ Tag.INT16, Tag.INT32, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN, Tag.UNKNOWN,};

  /**
   * Holds the name, type code and group code default that every TypeDef shares; hasValue is true
   * unless a subclass overrides it, as CommentType and UnknownType do.
   */
  private abstract static class AbstractType implements TypeDef
  {

    private final String name;
    private final byte typeCode;
    private final short groupCodeDefault;

    protected AbstractType(final String name, final byte typeCode, final short groupCodeDefault)
    {
      this.name = name;
      this.typeCode = typeCode;
      this.groupCodeDefault = groupCodeDefault;
    }

    public byte getTypeCode()
    {
      return typeCode;
    }

    public short getGroupCodeDefault()
    {
      return groupCodeDefault;
    }

    public boolean hasValue()
    {
      return true;
    }

    /**
     * Returns the name given at construction, so a TypeDef prints as, for example, XVAL.
     */
    public String toString()
    {
      return name;
    }
  }

  /**
   * Maps a group code to its type. Codes 0–489 index TYPE_TABLE directly, so 40 gives FLOAT. Codes
   * 490–998 log a warning and reuse the entry of the code modulo 100, so 510 reads as 10, an XVAL.
   * Code 999 is COMMENT. Codes 1000–1079 index EXT_TABLE with the code minus 1000, so 1071 gives
   * INT32. Negative codes and codes of 1080 or more give UNKNOWN.
   */
  public static TypeDef typeOf(final short groupCode)
  {
    if (groupCode >= 0)
    {
      if (groupCode < Tag.TYPE_TABLE.length)
      {
        return Tag.TYPE_TABLE[groupCode];
      }
      else if (groupCode < 999)
      {
        // For example, 998 falls back to entry 98, which is INT32.
        Debug.warn("Strange group number: " + groupCode);
        // fall back to the type of the code modulo 100
        return Tag.TYPE_TABLE[groupCode % 100];
      }
      else if (groupCode == 999)
      {
        return Tag.COMMENT;
      }
      else if (groupCode < 1000 + Tag.EXT_TABLE.length)
      {
        // The check comes first, so the trace call and the boxing of its argument are skipped when
        // debug output is off.
        if (Debug.isEnabled())
          Debug.trace("EED: %0", groupCode);
        return Tag.EXT_TABLE[groupCode - 1000];
      }
    }
    return Tag.UNKNOWN;
  }

  /**
   * Strategy for each type. read takes one value from the reader and forwards it to the listener,
   * writeValue forwards an existing tag's value through the same listener callback, and decode
   * builds a Tag from a ValueAccessor. The boolean result of read and writeValue is whatever the
   * listener returns, or false for UNKNOWN.
   */
  public interface TypeDef
  {

    /**
     * Returns the type code.
     *
     * @return a type code
     */
    byte getTypeCode();

    boolean read(DxfReader reader, short code, ParseContext context, RecordListener listener) throws CadException;

    boolean writeValue(Tag tag, ParseContext context, RecordListener listener);

    Tag decode(ValueAccessor accessor, DbContext context, short code) throws CadException;

    /**
     * False for COMMENT and UNKNOWN, and true for every other type defined here.
     */
    boolean hasValue();

    short getGroupCodeDefault();
  }

  /**
   * Type code 1 by default; subclasses pass their own code through the protected constructor, and
   * every string variant uses group code default 0.
   */
  private static class StringType extends AbstractType
  {

    protected StringType(final String name, final byte typeCode)
    {
      super(name, typeCode, (short) 0);
    }

    public StringType(final String name)
    {
      this(name, (byte) 1);
    }

    public boolean read(final DxfReader reader, final short code, final ParseContext context,
            final RecordListener listener) throws CadException
    {
      // Text read from a file is decoded with the code page from the drawing header, so the
      // context must already hold a drawing with a header before any string group is read. The
      // reader is passed where a ValueAccessor is expected.
      return listener.readString(code, decodeText(reader, context.getDrawing().getHeader().getCodePage().getDecoder()), context);
    }

    public boolean writeValue(final Tag tag, final ParseContext context, final RecordListener listener)
    {
      // Sends the tag's string form from getValueString, which throws IllegalArgumentException on
      // a null value in tags that do not override it.
      return listener.readString(tag.getGroupCode(), tag.getValueString(), context);
    }

    public Tag decode(final ValueAccessor accessor, final DbContext context, final short code) throws CadException
    {
      // Decoding from the database uses the encoding of the DbContext, not the drawing's code
      // page.
      return new StringValue(code, decodeText(accessor, context.getEncoding()));
    }

    /**
     * Hook that EntityType overrides so that the encoding is ignored.
     */
    protected String decodeText(final ValueAccessor accessor, final FontTypes.FontEncoding descriptor) throws CadException
    {
      return accessor.getString(descriptor);
    }
  }

  /**
   * A string type with type code -1 whose hasValue is false; typeOf returns it only for group code
   * 999.
   */
  private static class CommentType extends StringType
  {

    public CommentType(final String name)
    {
      super(name, (byte) -1);
    }

    @Override
    public boolean hasValue()
    {
      return false;
    }
  }

  /**
   * Type code 2, used by KEYWORD at group code 0; its text is read by calling getString on the
   * accessor without any font encoding.
   */
  private static class EntityType extends StringType
  {

    public EntityType(final String name)
    {
      super(name, (byte) 2);
    }

    @Override
    protected String decodeText(final ValueAccessor accessor, final FontTypes.FontEncoding descriptor) throws CadException
    {
      return accessor.getString();
    }

    @Override
    public Tag decode(final ValueAccessor accessor, final DbContext context, final short code) throws CadException
    {
      return new StringValue(code, decodeText(accessor, context.getEncoding()));
    }
  }

  /**
   * INT16 and INT8 both report through readShort; they differ in the reader method they call and
   * in the Tag class that decode builds.
   */
  private static class Int16Type extends AbstractType
  {

    public Int16Type(final String name)
    {
      super(name, (byte) 3, (short) 2);
    }

    public boolean read(final DxfReader reader, final short code, final ParseContext context,
            final RecordListener listener) throws CadException
    {
      return listener.readShort(code, reader.getUnsignedShort(), context);
    }

    public boolean writeValue(final Tag tag, final ParseContext context, final RecordListener listener)
    {
      // Any Number value is narrowed with shortValue, so an int value of 70000 would arrive as
      // 4464.
      return listener.readShort(tag.getGroupCode(), ((Number) tag.getNonNullValue()).shortValue(), context);
    }

    public Tag decode(final ValueAccessor accessor, final DbContext context, final short code) throws CadException
    {
      return new ShortValue(code, accessor.getUnsignedShort());
    }
  }

  /**
   * Type code 9; a byte is carried as a short on both the read and the replay path and is stored
   * in a ByteValue.
   */
  private static class Int8Type extends AbstractType {

    public Int8Type(final String name) {
      super(name, (byte) 9, (short) 2);
    }

    /**
     * Reads a signed short, while INT16 uses getUnsignedShort.
     */
    public boolean read(final DxfReader reader, final short code, final ParseContext context, final RecordListener listener) throws CadException {
      return listener.readShort(code, reader.getShort(), context);
    }

    public boolean writeValue(final Tag tag, final ParseContext context, final RecordListener listener) {
      return listener.readShort(tag.getGroupCode(), ((Number)tag.getNonNullValue()).shortValue(), context);
    }

    public Tag decode(final ValueAccessor accessor, final DbContext context, final short code) throws CadException {
      return new ByteValue(code, accessor.getShort());
    }
  }

  private static class DoubleType extends AbstractType {

    public DoubleType(final String name) {
      super(name, (byte) 4, (short) 8);
    }

    public boolean read(final DxfReader reader, final short code, final ParseContext context, final RecordListener listener) throws CadException {
      return listener.readDouble(code, reader.getDouble(), context);
    }

    public boolean writeValue(final Tag tag, final ParseContext context, final RecordListener listener) {
      return listener.readDouble(tag.getGroupCode(), ((Number)tag.getNonNullValue()).doubleValue(), context);
    }

    public Tag decode(final ValueAccessor accessor, final DbContext context, final short code) throws CadException {
      // The DoubleTag constructor checks again that the group code maps to type code 4.
      return new DoubleTag(code, accessor.getDouble());
    }
  }

  private static class ByteArrayType extends AbstractType {
    public ByteArrayType(final String name)
    {
      super(name, (byte) 5, (short) 0);
    }

    public boolean read(final DxfReader reader, final short code, final ParseContext context, final RecordListener listener) throws CadException
    {
      return listener.readBytes(code, reader.getBytes(), context);
    }

    public boolean writeValue(final Tag tag, final ParseContext context, final RecordListener listener)
    {
      // On a ByteArrayTag, getBytes returns a fresh copy of the data.
      return listener.readBytes(tag.getGroupCode(), tag.getBytes(), context);
    }

    public Tag decode(final ValueAccessor accessor, final DbContext context, final short code) throws CadException
    {
      // ByteArrayTag copies the array it receives, so it does not keep the accessor's buffer.
      return new ByteArrayTag(code, accessor.getBytes());
    }
  }

  private static class Int32Type extends AbstractType {

    public Int32Type(final String name) {
      super(name, (byte) 6, (short) 4);
    }

    public boolean read(final DxfReader reader, final short code, final ParseContext context, final RecordListener listener) throws CadException {
      return listener.readInt(code, reader.getInt(), context);
    }

    public boolean writeValue(final Tag tag, final ParseContext context, final RecordListener listener) {
      return listener.readInt(tag.getGroupCode(), ((Number)tag.getNonNullValue()).intValue(), context);
    }

    public Tag decode(final ValueAccessor accessor, final DbContext context, final short code) throws CadException {
      return new IntValue(code, accessor.getInt());
    }
  }

  private static class Int64Type extends AbstractType {

    public Int64Type(final String name) {
      super(name, (byte) 7, (short) 8);
    }

    public boolean read(final DxfReader reader, final short code, final ParseContext context, final RecordListener listener) throws CadException {
      return listener.readLong(code, reader.getLong(), context);
    }

    public boolean writeValue(final Tag tag, final ParseContext context, final RecordListener listener) {
      return listener.readLong(tag.getGroupCode(), ((Number)tag.getNonNullValue()).longValue(), context);
    }

    public Tag decode(final ValueAccessor accessor, final DbContext context, final short code) throws CadException {
      return new LongValue(code, accessor.getLong());
    }
  }

  /**
   * A boolean reaches the listener through readShort, as 1 for true and 0 for false, on both the
   * read and the replay path.
   */
  private static class BooleanType extends AbstractType {
    public BooleanType(final String name)
    {
      super(name, (byte) 8, (short) 1);
    }

    public boolean read(final DxfReader reader, final short code, final ParseContext context, final RecordListener listener) throws CadException
    {
      return listener.readShort(code, reader.getBoolean() ? (short) 1 : (short) 0, context);
    }

    public boolean writeValue(final Tag tag, final ParseContext context, final RecordListener listener)
    {
      // Casts the value to Boolean, so a tag whose value is a Number throws ClassCastException
      // here.
      return listener.readShort(tag.getGroupCode(), ((Boolean) tag.getNonNullValue()) ? (short) 1 : (short) 0, context);
    }

    public Tag decode(final ValueAccessor accessor, final DbContext context, final short code) throws CadException
    {
      // BooleanTag's constructor accepts this code, since type code 8 is in its allowed set.
      return new BooleanTag(code, accessor.getBoolean());
    }
  }

  /**
   * Type code 0 and hasValue false. read and writeValue return false and decode returns null, so
   * callers must handle a null Tag for group codes that typeOf cannot place.
   */
  private static class UnknownType extends AbstractType {
    public UnknownType(final String name) {
      super(name, (byte) 0, (short) -1);
    }

    public boolean read(final DxfReader reader, final short code, final ParseContext context, final RecordListener listener) 
    {
      return false;
    }

    public boolean writeValue(final Tag tag, final ParseContext context, final RecordListener listener) {
      return false;
    }

    public Tag decode(final ValueAccessor accessor, final DbContext context, final short code) 
    {
      return null;
    }

    @Override
    public boolean hasValue() {
      return false;
    }
  }

  /**
   * May be null, for example for an ObjectTag without a handle; the typed getters below reject
   * that case through getNonNullValue.
   */
  public abstract Object getValue();

  /**
   * Guard used by the typed getters and by getValueString in this class; it turns a missing value
   * into IllegalArgumentException instead of a later NullPointerException.
   */
  public Object getNonNullValue()
  {
    Object v = getValue();
    if (v == null)
    {
      throw new IllegalArgumentException("Value from null!");
    }
    return v;
  }

  /**
   * These getters are plain casts, so each one throws ClassCastException when the stored value has
   * another boxed type, for example getShort on a DoubleTag.
   */
  public short getShort()
  {
    return (Short) getNonNullValue();
  }

  public int getInt()
  {
    return (Integer) getNonNullValue();
  }

  /**
   * Handle group codes (320–369, 390–399 and 480–489) are parsed from the value's string form as a
   * handle number; every other code must hold a Long.
   */
  public long getLong()
  {
    if (Tag.typeOf(groupCode) == Tag.HANDLE)
    {
      return Handle.parseHandleStrict(getValueString());
    }
    return (Long) getNonNullValue();
  }

  public double getDouble()
  {
    return (Double) getNonNullValue();
  }

  /**
   * Accepts a Boolean directly or any Number, where a nonzero value means true, so a short value
   * of 2 reads as true.
   */
  public boolean getBoolean()
  {
    Object v = getNonNullValue();
    if (v instanceof Boolean)
    {
      return (Boolean) v;
    }
    return ((Number) v).intValue() != 0;
  }

  public String getString()
  {
    return getValueString();
  }

  /**
   * Expects the value to be a ByteArrayValue; ByteArrayTag overrides this to return a copy.
   */
  public byte[] getBytes()
  {
    return ((ByteArrayTag.ByteArrayValue) getNonNullValue()).getBytes();
  }

  /**
   * Handles two value shapes. A Handle is bound to the drawing through its owner and returned as
   * it is. Any other value is parsed from its string form as a handle number, where 0 means no
   * object and gives null, and any other number is looked up with drawing.getObject.
   */
  public Handle resolveHandle(final Drawing drawing)
  {
    final Object o = getValue();
    if (o == null)
    {
      return null;
    }
    if (o instanceof Handle)
    {
      final Handle handle = (Handle) o;
      handle.getOwner().setDrawing(drawing);
      return handle;
    }
    else
    {
      final long code = Handle.parseHandleStrict(o.toString());
      if (code == 0)
        return null;
      return drawing.getObject(code);
    }
  }

  /**
   * Resolves the handle first, then lets Handle.findObject narrow the result to the requested
   * class.
   */
  public <T extends CopyTarget<T>> T resolveAs(final Drawing drawing, final Class<T> type)
  {
    return Handle.findObject(resolveHandle(drawing), type);
  }

  /**
   * ObjectTag overrides this to print "0" for a missing handle instead of throwing.
   */
  public String getValueString()
  {
    return getNonNullValue().toString();
  }

  public short getGroupCode()
  {
    return groupCode;
  }

  public abstract void write(DataWriter writer);

  /**
   * Replays this tag into a listener: it looks up the type from the group code and calls
   * writeValue, so the listener gets the same callback that read would give it.
   */
  public boolean dispatch(final ParseContext context, final RecordListener listener)
  {
    return getType().writeValue(this, context, listener);
  }

  /**
   * Recomputed on each call, so a code outside the tables goes through typeOf's warning or UNKNOWN
   * path every time.
   */
  public TypeDef getType()
  {
    return typeOf(groupCode);
  }

  /**
   * Subclasses return this when the code is unchanged; otherwise their constructors decide whether
   * the new code is accepted.
   */
  public abstract Tag withGroupCode(final short groupCode) throws CadException;

  /**
   * For example, group code 70 with value 1 prints as "70:1".
   */
  public String toString()
  {
    return String.format("%d:%s", groupCode, getValueString());
  }

  /**
   * Chooses the tag class from the type of the group code, not from the value. create(280, 5)
   * builds a ByteValue, create(70, 5) a ShortValue and create(290, 5) a BooleanTag holding true,
   * while a code such as 10, whose type is XVAL, throws InvalidVersionException.
   */
  public static Tag create(short groupCode, short value)
  {
    switch (Tag.typeOf(groupCode).getTypeCode())
    {
      case 9:
        return new ByteValue(groupCode, value);
      case 3:
        return new ShortValue(groupCode, value);
      case 8:
        return new BooleanTag(groupCode, value != 0);
      default:
        throw new InvalidVersionException("err!GroupCode", groupCode, "INT8/INT16/BOOLEAN");
    }
  }

  /**
   * Two tags are equal when their group codes match and their values are equal by the values' own
   * equals, with two null values counting as equal. The concrete class is not compared, so tags of
   * two different subclasses with the same code and equal values are equal.
   */
  public boolean equals(Object other)
  {
    if (!(other instanceof Tag))
    {
      return false;
    }
    Tag o = (Tag) other;
    if (groupCode != o.getGroupCode())
    {
      return false;
    }
    Object v = getValue();
    if (v != null)
    {
      return v.equals(o.getValue());
    }
    else
    {
      return o.getValue() == null;
    }
  }

  /**
   * Final, so every subclass hashes the same way: 31 times the group code plus the value's hash,
   * or plus 0 when there is no value. For example, code 70 with no value gives 2170.
   */
  public final int hashCode()
  {
    Object v = getValue();
    return 31 * groupCode + ((v != null) ? v.hashCode() : 0);
  }
}
