package unnamed;

import de.torrino.cad.InvalidVersionException;

import java.util.Map;

/**
 * The {@code DxfValueType} enumeration provides the value types of DXF group code values.
 */
public enum DxfValueType {
    /**
     * The type of an invalid or unsupported value.
     */
    Invalid(null),
    /**
     * DXF Boolean value encoded in Group Code 291.
     *
     * @see BooleanValue
     */
    Boolean(new AbstractValueFactory<Boolean>() {
        @Override
        public ValueResolver.ResolveResult<Boolean> resolve(Tag curTag, Map<String, Object> resolverState) {
            // The group code is checked before the value is taken, so a tag of the wrong kind
            // fails instead of being misread.
            checkGroup(curTag, (short) 291);
            return ValueResolver.ResolveResult.of(new BooleanValue(curTag.getBoolean()));
        }
    }),
    /**
     * DXF Keyword value encoded in Group Code 0.
     *
     * @see KeywordDataValue
     */
    Keyword(new AbstractValueFactory<String>() {
        @Override
        public ValueResolver.ResolveResult<String> resolve(Tag curTag, Map<String, Object> resolverState) {
            checkGroup(curTag, (short) 0);
            return ValueResolver.ResolveResult.of(new KeywordDataValue(curTag.getGroupCode(), curTag.getValueString()));
        }
    }),
    /**
     * DXF 8-bit integer value encoded in Group Code 281.
     *
     * @see Int8Value
     */
    Int8(new AbstractValueFactory<Byte>() {
        @Override
        public ValueResolver.ResolveResult<Byte> resolve(Tag curTag, Map<String, Object> resolverState) {
            checkGroup(curTag, (short) 281);
            // The short is narrowed to a byte, so values outside -128..127 wrap: 200 becomes -56.
            return ValueResolver.ResolveResult.of(new Int8Value((byte) curTag.getShort()));
        }
    }),
    /**
     * DXF 16-bit integer value encoded in Group Code 70.
     *
     * @see Int16Value
     */
    Int16(new AbstractValueFactory<Short>() {
        @Override
        public ValueResolver.ResolveResult<Short> resolve(Tag curTag, Map<String, Object> resolverState) {
            checkGroup(curTag, (short) 70);
            return ValueResolver.ResolveResult.of(new Int16Value(curTag.getShort()));
        }
    }),
    /**
     * DXF 32-bit integer value encoded in Group Code 92.
     *
     * @see Int32Value
     */
    Int32(new AbstractValueFactory<Integer>() {
        @Override
        public ValueResolver.ResolveResult<Integer> resolve(Tag curTag, Map<String, Object> resolverState) {
            checkGroup(curTag, (short) 92);
            return ValueResolver.ResolveResult.of(new Int32Value(curTag.getInt()));
        }
    }),
    /**
     * DXF 64-bit integer value encoded in Group Code 160.
     *
     * @see Int64Value
     */
    Int64(new AbstractValueFactory<Long>() {
        @Override
        public ValueResolver.ResolveResult<Long> resolve(Tag curTag, Map<String, Object> resolverState) {
            checkGroup(curTag, (short) 160);
            return ValueResolver.ResolveResult.of(new Int64Value(curTag.getLong()));
        }
    }),
    /**
     * DXF Unsigned 8-bit integer value encoded in Group Code 282.
     *
     * @see UInt8Value
     */
    UInt8(new AbstractValueFactory<Byte>() {
        @Override
        public ValueResolver.ResolveResult<Byte> resolve(Tag curTag, Map<String, Object> resolverState) {
            checkGroup(curTag, (short) 282);
            // Stored in a signed byte: 255 becomes (byte) -1, and reading it as unsigned is left
            // to UInt8Value.
            return ValueResolver.ResolveResult.of(new UInt8Value((byte) curTag.getShort()));
        }
    }),
    /**
     * DXF Unsigned 16-bit integer value encoded in Group Code 71.
     *
     * @see UInt16Value
     */
    UInt16(new AbstractValueFactory<Short>() {
        @Override
        public ValueResolver.ResolveResult<Short> resolve(Tag curTag, Map<String, Object> resolverState) {
            checkGroup(curTag, (short) 71);
            return ValueResolver.ResolveResult.of(new UInt16Value(curTag.getShort()));
        }
    }),
    /**
     * DXF Unsigned 32-bit integer value encoded in Group Code 93.
     *
     * @see UInt32Value
     */
    UInt32(new AbstractValueFactory<Integer>() {
        @Override
        public ValueResolver.ResolveResult<Integer> resolve(Tag curTag, Map<String, Object> resolverState) {
            checkGroup(curTag, (short) 93);
            return ValueResolver.ResolveResult.of(new UInt32Value(curTag.getInt()));
        }
    }),
    /**
     * DXF Unsigned 64-bit integer value encoded in Group Code 320.
     *
     * @see UInt64Value
     */
    UInt64(new AbstractValueFactory<Long>() {
        @Override
        public ValueResolver.ResolveResult<Long> resolve(Tag curTag, Map<String, Object> resolverState) {
            checkGroup(curTag, (short) 320);
            return ValueResolver.ResolveResult.of(new UInt64Value(curTag.getLong()));
        }
    }),
    /**
     * DXF 32-bit floating-point value encoded in Group Code 41.
     *
     * @see Float32Value
     */
    Float32(new AbstractValueFactory<Float>() {
        @Override
        public ValueResolver.ResolveResult<Float> resolve(Tag curTag, Map<String, Object> resolverState) {
            checkGroup(curTag, (short) 41);
            // Narrowed to float, so precision beyond float range is lost: 0.1 is not held exactly.
            return ValueResolver.ResolveResult.of(new Float32Value((float) curTag.getDouble()));
        }
    }),
    /**
     * DXF 64-bit floating-point value encoded in Group Code 40.
     *
     * @see DoubleValue
     */
    Float64(new AbstractValueFactory<Double>() {
        @Override
        public ValueResolver.ResolveResult<Double> resolve(Tag curTag, Map<String, Object> resolverState) {
            checkGroup(curTag, (short) 40);
            return ValueResolver.ResolveResult.of(new DoubleValue(curTag.getDouble()));
        }
    }),
    /**
     * DXF String value encoded in Group Codes 2 and 3.
     * Values can span multiple lines, which are any number of 3 entries, terminated by a 2 entry.
     *
     * @see LongStringValue
     */
    String(new AbstractValueFactory<String>() {
        @Override
        public ValueResolver.ResolveResult<String> resolve(Tag curTag, Map<String, Object> resolverState) {
            // A value may span several tags. Each group 3 tag appends to a builder kept in
            // resolverState under "STRING_BUILDER", and a group 2 tag ends the value. The same
            // state map must be passed for all tags of one value.
            checkGroup(curTag, (short) 2, (short) 3);
            StringBuilder sb = (StringBuilder) resolverState.get("STRING_BUILDER");
            String value;
            if (curTag.getGroupCode() == 3) {
                if (sb == null) {
                    sb = new StringBuilder();
                    resolverState.put("STRING_BUILDER", sb);
                }
                sb.append(curTag.getValueString());
                // An empty result means the value is not complete yet and more tags are expected.
                return ValueResolver.ResolveResult.empty();
            } else if (sb != null) {
                sb.append(curTag.getValueString());
                value = sb.toString();
            } else {
                // A lone group 2 tag with no preceding group 3 tags is the whole value.
                value = curTag.getValueString();
            }
            LongStringValue result = new LongStringValue(value);
            return ValueResolver.ResolveResult.of(result);
        }
    }),
    /**
     * Binary stream value.
     */
    Stream(new BinaryChunkReader() {
        @Override
        protected Valued<byte[]> decode(byte[] data) {
            return new StreamValue(data);
        }
    }),
    /**
     * Binary byte array value.
     */
    ByteArray(new BinaryChunkReader() {
        @Override
        protected Valued<byte[]> decode(byte[] data) {
            return new ByteArrayProperty(data);
        }
    });

    private final ValueResolver<?> reader;

    DxfValueType(ValueResolver<?> reader) {
        this.reader = reader;
    }

    /**
     * Returns a reader that can decode values of this type.
     *
     * @return a {@code ValueResolver}; may be {@code null}
     */
    public ValueResolver<?> getReader() {
        return reader;
    }

    // cache this, because calling #values() allocates an array every call
    private static final DxfValueType[] ALL_VALUES = values();

    /**
     * Returns the value type with the given index.
     * <br><br>
     * Note, that the returned {@code DxfValueType} instance is not
     * guaranteed to be able to decode the value. The reader might be null.
     *
     * @param index an index into the value types
     * @return the corresponding value type instance, or {@link #Invalid}
     */
    public static DxfValueType fromCode(int index) {
        // The index is the constant's ordinal, so reordering or inserting constants changes which
        // type a code maps to. Indexes outside the array give Invalid.
        return ElementAccess.getOrDefault(ALL_VALUES, index, Invalid);
    }

    /**
     * Accepts the tag if its group code equals any of the listed codes; otherwise throws
     * InvalidVersionException with the key "err!UnexpectedGroup" and the code found.
     */
    static void checkGroup(Tag t, short ... groups) {
        short givenGroup = t.getGroupCode();
        for (short g : groups)
            if (g == givenGroup)
                return;
        throw new InvalidVersionException("err!UnexpectedGroup", givenGroup);
    }
}
