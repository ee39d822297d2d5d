/*
 * Decodes typed property values from a ByteBuffer. Each constant pairs a 16-bit type code with a
 * reader that consumes one value of that type and returns it boxed, as a primitive array or as a
 * helper object. Vector constants (code | 0x1000) read a 4-byte count followed by that many
 * elements plus padding. Array constants (code | 0x2000) hand the buffer to multi-dimensional
 * container classes. read dispatches to a constant's reader, and fromCode maps a code back to its
 * constant through a map built once when the enum initializes.
 */
package unnamed;

import de.torrino.util.debug.Debug;

import java.io.IOError;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>VariantType class.</p>
 */
public enum VariantType {

	/**
	 * Empty and Null carry no reader, so read returns null for them and consumes no bytes.
	 */
	Empty(0x0000),
	Null(0x0001),
	/**
	 * The 2-byte value is followed by 2 padding bytes, so each Int2 fills a 4-byte slot; Bool and
	 * UInt2 pad the same way, and Int1 and UInt1 skip 3 bytes after their single byte.
	 */
	Int2(0x0002, (f, e) -> { // VT_I2
		short value = f.getShort();
		BinaryReader.skip(f, 2);
		return value;
	}),
	Int4(0x0003, (f, e) -> f.getInt()), // VT_I4
	Real4(0x0004, (f, e) -> f.getFloat()), // VT_R4
	Real8(0x0005, (f, e) -> f.getDouble()), // VT_R8
	/**
	 * Returned as the raw 64-bit integer, without scaling.
	 */
	Currency(0x0006, (f, e) -> f.getLong()), // VT_CY
	/**
	 * Returned as the raw double, not converted to a date object.
	 */
	Date(0x0007, (f, e) -> f.getDouble()), // VT_DATE
	BStr(0x0008, BinaryReader::readString), // VT_BSTR
	Error(0x000A, (f, e) -> f.getInt()), // VT_ERROR
	/**
	 * Any nonzero 16-bit value counts as true, so 0x0001 and 0xFFFF both give true.
	 */
	Bool(0x000B, (f, e) -> { // VT_BOOL
		boolean value = f.getShort() != 0;
		BinaryReader.skip(f, 2);
		return value;
	}),
	Variant(0x000C, (f, e) -> { // VT_VARIANT
		try {
			// The element type is passed on to VariantValue; its checked IOException is rethrown
			// as IOError, so bad data fails the same way as in the other readers.
			return new VariantValue(f, e);
		} catch (IOException el) {
			throw new IOError(el);
		}
	}),
	Decimal(0x000E, (f, e) -> { // VT_DECIMAL
		// reading data of a DECIMAL struct
		BinaryReader.skip(f, 2); // DECIMAL.wReserved
		byte scale = f.get(); // DECIMAL.u.u.scale
		boolean sign = f.get() != 0; // DECIMAL.u.u.sign
		int high = f.getInt(); // DECIMAL.Hi32
		long low = f.getLong(); // DECIMAL.u.Lo64

		// high and low are written most significant byte first into a 12-byte big-endian array,
		// the form BigInteger's (signum, magnitude) constructor expects; e.g. high 0 and low 12345
		// give magnitude 12345.
		byte[] magnitude = new byte[12];
		magnitude[0] = (byte) (high >> 24);
		magnitude[1] = (byte) (high >> 16);
		magnitude[2] = (byte) (high >> 8);
		magnitude[3] = (byte) (high);

		magnitude[4] = (byte) (low >> 56);
		magnitude[5] = (byte) (low >> 48);
		magnitude[6] = (byte) (low >> 40);
		magnitude[7] = (byte) (low >> 32);
		magnitude[8] = (byte) (low >> 24);
		magnitude[9] = (byte) (low >> 16);
		magnitude[10] = (byte) (low >> 8);
		magnitude[11] = (byte) (low);

		// A nonzero sign byte makes the value negative, and scale places the decimal point:
		// magnitude 12345 with scale 2 and the sign set gives -123.45.
		BigInteger bi = new BigInteger(sign ? -1 : 1, magnitude);

		return new java.math.BigDecimal(bi, scale);
	}),

	Int1(0x0010, (f, e) -> {
		byte value = f.get();
		BinaryReader.skip(f, 3);
		return value;
	}), // VT_I1
	UInt1(0x0011, (f, e) -> {
		// Masking with 0xff maps the signed byte onto 0..255, e.g. byte -1 becomes 255, which
		// needs a short to hold.
		short value = (short) (f.get() & 0xff);
		BinaryReader.skip(f, 3);
		return value;
	}), // VT_UI1
	UInt2(0x0012, (f, e) -> {
		// Masking maps the signed short onto 0..65535, e.g. -1 becomes 65535, held in an int.
		int value = f.getShort() & 0xffff;
		BinaryReader.skip(f, 2);
		return value;
	}), // VT_UI2
	/**
	 * The long mask keeps all 32 bits as unsigned, e.g. int -1 becomes 4294967295; UInt below
	 * reads the same way.
	 */
	UInt4(0x0013, (f, e) -> 0xffffffffL & f.getInt()), // VT_UI4
	Int8(0x0014, (f, e) -> f.getLong()), // VT_I8
	/**
	 * The raw 64 bits are kept in a signed long, so values of 2^63 and above come out negative.
	 */
	UInt8(0x0015, (f, e) -> f.getLong()), // VT_UI8
	Int(0x0016, (f, e) -> f.getInt()), // VT_INT
	UInt(0x0017, (f, e) -> 0xffffffffL & f.getInt()), // VT_UINT

	LPStr(0x001E, BinaryReader::readString), // VT_LPSTR
	LPWStr(0x001F, (f, e) -> BinaryReader.readWideString(f)), // VT_LPWSTR
	FileTime(0x0040, (f, e) -> new FileTime(f)), // VT_FILETIME
	Blob(0x0041, (f, e) -> BinaryReader.readBlob(f)), // VT_BLOB
	Stream(0x0042, BinaryReader::readString), // VT_STREAM
	Storage(0x0043, BinaryReader::readString), // VT_STORAGE
	StreamedObject(0x0044, BinaryReader::readString), // VT_STREAMED_OBJECT
	StoredObject(0x0045, BinaryReader::readString), // VT_STORED_OBJECT
	BlobObject(0x0046, (f, e) -> BinaryReader.readBlob(f)), // VT_BLOB_OBJECT
	ClipboardData(0x0047, (f, e) -> new ClipboardBlob(f)), // VT_CF
	ClassID(0x0048, (f, e) -> BinaryReader.readClassId(f)), // VT_CLSID
	VersionedStream(0x0049, VersionedStream::new),

	/**
	 * Vector codes set bit 0x1000 on the element's code, which relies on Int2 and the other base
	 * constants being declared above. Each vector starts with a 4-byte element count, checked by
	 * checkedLength against the bytes left before any array is allocated.
	 */
	VectorInt2(0x1000 | Int2.typeCode, (f, e) -> {
		int len = checkedLength(f, f.getInt(), 2);
		// An empty vector returns the shared EmptyArrays.SHORTS instead of allocating, and skips
		// no padding.
		if (len == 0) {
			return EmptyArrays.SHORTS;
		}

		short[] ar = new short[len];
		for (int i = 0; i < len; i++) {
			ar[i] = f.getShort();
		}

		// An odd count leaves the data 2 bytes short of a 4-byte boundary, e.g. 3 shorts take 6
		// bytes, so 2 padding bytes are skipped.
		if (len % 2 != 0) {
			BinaryReader.skip(f, 2);
		}

		return ar;
	}),
	VectorInt4(0x1000 | Int4.typeCode, (f, e) -> BinaryReader.readIntVector(f)),
	VectorReal4(0x1000 | Real4.typeCode, (f, e) -> {
		int len = checkedLength(f, f.getInt(), 4);
		if (len == 0) {
			return EmptyArrays.FLOATS;
		}

		// 4-byte elements always end on a 4-byte boundary, so no padding is skipped.
		float[] ar = new float[len];
		for (int i = 0; i < len; i++) {
			ar[i] = f.getFloat();
		}

		return ar;
	}),
	VectorReal8(0x1000 | Real8.typeCode, (f, e) -> BinaryReader.readDoubleVector(f)),
	VectorCurrency(0x1000 | Currency.typeCode, (f, e) -> BinaryReader.readLongVector(f)),
	VectorDate(0x1000 | Date.typeCode, (f, e) -> BinaryReader.readDoubleVector(f)),
	/**
	 * Each element is read with BStr's own reader by BinaryReader.readVector, with
	 * EmptyArrays.OBJECTS for the empty case; the other object vectors below follow the same
	 * pattern with their element's reader and empty array.
	 */
	VectorBStr(0x1000 | BStr.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			return BinaryReader.readVector(t, e, BStr.reader, EmptyArrays.OBJECTS);
		}
	}),
	VectorError(0x1000 | Error.typeCode, (f, e) -> BinaryReader.readIntVector(f)),
	VectorBool(0x1000 | Bool.typeCode, (f, e) -> {
		int len = checkedLength(f, f.getInt(), 2);
		if (len == 0) {
			return EmptyArrays.BOOLEANS;
		}

		boolean[] ar = new boolean[len];
		for (int i = 0; i < len; i++) {
			// Each element is a 16-bit field where any nonzero value is true, padded like
			// VectorInt2 when the count is odd.
			ar[i] = f.getShort() != 0;
		}

		if (len % 2 == 1) {
			BinaryReader.skip(f, 2);
		}

		return ar;
	}),
	VectorVariant(0x1000 | Variant.typeCode, BinaryReader::readVariantVector),

	VectorInt1(0x1000 | Int1.typeCode, (f, e) -> { // 0x1010
		int len = checkedLength(f, f.getInt(), 1);
		if (len == 0) {
			return EmptyArrays.BYTES;
		}

		byte[] ar = new byte[len];
		f.get(ar);

		// Bytes are padded up to the next multiple of 4: 5 bytes give rem 1 and 3 skipped bytes,
		// while 8 bytes skip nothing.
		int rem = len % 4;
		if (rem != 0) {
			BinaryReader.skip(f, 4 - rem);
		}

		return ar;
	}),
	VectorUInt1(0x1000 | UInt1.typeCode, (f, e) -> { // 0x1011
		int len = checkedLength(f, f.getInt(), 1);
		if (len == 0) {
			return EmptyArrays.SHORTS;
		}

		// Unsigned bytes widen into shorts so 0..255 fits, padded to 4 bytes like VectorInt1.
		short[] ar = new short[len];
		for (int i = 0; i < len; i++) {
			ar[i] = (short) (f.get() & 0xff);
		}

		int rem = len % 4;
		if (rem != 0) {
			BinaryReader.skip(f, 4 - rem);
		}

		return ar;
	}),
	VectorUInt2(0x1000 | UInt2.typeCode, (f, e) -> { // 0x1012
		int len = checkedLength(f, f.getInt(), 2);
		if (len == 0) {
			return EmptyArrays.INTS;
		}

		int[] ar = new int[len];
		for (int i = 0; i < len; i++) {
			// Unsigned shorts widen into ints, with 2 bytes of padding after an odd count.
			ar[i] = f.getShort() & 0xffff;
		}

		if (len % 2 == 1) {
			BinaryReader.skip(f, 2);
		}

		return ar;
	}),
	VectorUInt4(0x1000 | UInt4.typeCode, (f, e) -> { // 0x1013
		int len = checkedLength(f, f.getInt(), 4);
		if (len == 0) {
			return EmptyArrays.LONGS;
		}

		long[] ar = new long[len];
		for (int i = 0; i < len; i++) {
			// Unsigned 32-bit values widen into longs; 4-byte elements need no padding.
			ar[i] = 0xffffffffL & f.getInt();
		}

		return ar;
	}),
	VectorInt8(0x1000 | Int8.typeCode, (f, e) -> BinaryReader.readLongVector(f)),
	VectorUInt8(0x1000 | UInt8.typeCode, (f, e) -> BinaryReader.readLongVector(f)),

	VectorLPStr(0x1000 | LPStr.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			return BinaryReader.readVector(t, e, LPStr.reader, EmptyArrays.OBJECTS);
		}
	}),
	VectorLPWStr(0x1000 | LPWStr.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			return BinaryReader.readVector(t, e, LPWStr.reader, EmptyArrays.OBJECTS);
		}
	}),
	VectorFileTime(0x1000 | FileTime.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			return BinaryReader.readVector(t, e, FileTime.reader, BinaryReader.EMPTY_FILE_TIMES);
		}
	}),
	VectorClipboardData(0x1000 | ClipboardData.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			return BinaryReader.readVector(t, e, ClipboardData.reader, ClipboardBlob.EMPTY);
		}
	}),
	VectorClassID(0x1000 | ClassID.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			return BinaryReader.readVector(t, e, ClassID.reader, BinaryReader.EMPTY_CLASS_IDS);
		}
	}),

	/**
	 * Array codes set bit 0x2000. Each reader builds a container from the buffer, passing the
	 * element's VariantType, and for the unsigned types also a reader that widens each element.
	 */
	ArrayInt2(0x2000 | Int2.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			return new ShortVector(VariantType.Int2, t, ShortVector.SHORT_READER);
		}
	}),
	ArrayInt4(0x2000 | Int4.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			return new IntVector(VariantType.Int4, t, IntVector.INT_READER);
		}
	}),
	ArrayReal4(0x2000 | Real4.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			return new FloatVector(VariantType.Real4, t);
		}
	}),
	ArrayReal8(0x2000 | Real8.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			return new DoubleVector(VariantType.Real8, t);
		}
	}),
	ArrayCurrency(0x2000 | Currency.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			return new LongVector(VariantType.Currency, t, ByteBuffer::getLong);
		}
	}),
	ArrayDate(0x2000 | Date.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			return new DoubleVector(VariantType.Date, t);
		}
	}),
	ArrayBStr(0x2000 | BStr.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			// String, variant and decimal arrays use ObjectList with the element type and
			// ElementType, while the numeric and boolean arrays use primitive containers.
			return new ObjectList<>(VariantType.BStr, t, e);
		}
	}),
	ArrayError(0x2000 | Error.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			return new IntVector(VariantType.Error, t, IntVector.INT_READER);
		}
	}),
	ArrayBool(0x2000 | Bool.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			return new BooleanVector(VariantType.Bool, t);
		}
	}),
	ArrayVariant(0x2000 | Variant.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			return new ObjectList<>(VariantType.Variant, t, e);
		}
	}),

	ArrayDecimal(0x2000 | Decimal.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			return new ObjectList<>(VariantType.Decimal, t, e);
		}
	}),
	ArrayInt1(0x2000 | Int1.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			return new ByteVector(VariantType.Int1, t);
		}
	}),
	ArrayUInt1(0x2000 | UInt1.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			return new ShortVector(VariantType.UInt1, t, ShortVector.UNSIGNED_BYTE_READER);
		}
	}),
	ArrayUInt2(0x2000 | UInt2.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			return new IntVector(VariantType.UInt2, t, IntVector.UNSIGNED_SHORT_READER);
		}
	}),
	ArrayUInt4(0x2000 | UInt4.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			return new LongVector(VariantType.UInt4, t, LongVector.UNSIGNED_INT_READER);
		}
	}),
	ArrayInt(0x2000 | Int.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			return new IntVector(VariantType.Int, t, IntVector.INT_READER);
		}
	}),
	ArrayUInt(0x2000 | UInt.typeCode, new BiFunctionBase<Object, ByteBuffer, ElementType>() {
		@Override
		public Object apply(ByteBuffer t, ElementType e) {
			return new LongVector(VariantType.UInt, t, LongVector.UNSIGNED_INT_READER);
		}
	});

	/**
	 * Stored as a short so it can key codeMap and match the short given to fromCode; the largest
	 * code here, 0x2017, fits.
	 */
	private final short typeCode;
	/**
	 * Null only for Empty and Null.
	 */
	private final BiFunctionBase<Object, ByteBuffer, ElementType> reader;

	VariantType(int typeCode) {
		this(typeCode, null);
	}

	VariantType(int typeCode, BiFunctionBase<Object, ByteBuffer, ElementType> reader) {
		this.typeCode = (short) typeCode;
		this.reader = reader;
	}

	/**
	 * Returns null without touching the buffer when the constant has no reader.
	 */
	Object read(ByteBuffer f, ElementType e) {
		return reader != null ? reader.apply(f, e) : null;
	}

	/**
	 * len is compared with remaining / elementSize rather than multiplied out, so a huge count
	 * cannot overflow the product; e.g. 10 bytes left with 4-byte elements allow at most 2.
	 * Padding after the elements is not counted.
	 */
	private static int checkedLength(ByteBuffer f, int len, int elementSize) {
		if (len < 0 || len > f.remaining() / elementSize) {
			throw new IOError(new IOException("Invalid vector length " + len + "!"));
		}
		return len;
	}

	/**
	 * Keyed by boxed Short, so lookups must use a short; an int would box to Integer and never
	 * match.
	 */
	private static final Map<Short, VariantType> codeMap;

	static {
		codeMap = new HashMap<>();
		// Enum static initializers run after every constant is constructed, so values() is
		// complete here.
		for (VariantType vt : values()) {
			if (codeMap.containsKey(vt.typeCode)) {
				// A duplicate is only logged; the constant declared later then replaces the
				// earlier one in the map.
				Debug.error("Type value duplication!");
			}
			codeMap.put(vt.typeCode, vt);
		}
	}

	/**
	 * <p>isVector.</p>
	 *
	 * @return a boolean.
	 */
	public boolean isVector() {
		// Only the 0x1000 bit is tested, so array constants (0x2000) report false.
		return (typeCode & 0x1000) != 0;
	}

	/**
	 * <p>fromCode.</p>
	 *
	 * @param code a short.
	 * @return a {@link unnamed.VariantType} object.
	 */
	public static VariantType fromCode(short code) {
		// Returns null for a code with no constant.
		return codeMap.get(code);
	}

}
