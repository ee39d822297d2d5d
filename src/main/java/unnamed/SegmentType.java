/*
 * Maps the six-byte type names found in segment headers to shared SegmentType constants. Unknown
 * names are wrapped in fresh instances that carry a printable form of the bytes. read compares the
 * raw bytes against each known id in turn. A known name returns the same constant every time, so
 * == works for known types.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.debug.Debug;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

class SegmentType {
    public static final SegmentType segmentIndex = new SegmentType(SegmentTypeId.SegmentIndex);
    public static final SegmentType dataIndex = new SegmentType(SegmentTypeId.DataIndex);
    public static final SegmentType data = new SegmentType(SegmentTypeId.Data);
    public static final SegmentType schemaIndex = new SegmentType(SegmentTypeId.SchemaIndex);
    public static final SegmentType schemaData = new SegmentType(SegmentTypeId.SchemaData);
    public static final SegmentType search = new SegmentType(SegmentTypeId.Search);
    public static final SegmentType blob01 = new SegmentType(SegmentTypeId.Blob01);

    /**
     * Declared after the constants, so the static block below finds them already built.
     */
    static final Map<SegmentTypeId, SegmentType> typesByName = new EnumMap<>(SegmentTypeId.class);

    static {
        for (SegmentType value : Lists.asList(new SegmentType[]{segmentIndex, dataIndex, data, schemaIndex, schemaData, search, blob01})) {
            typesByName.put(value.type, value);
        }
    }

    enum SegmentTypeId {
        SegmentIndex("segidx"),
        DataIndex("datidx"),
        Data("_data_"),

        SchemaIndex("schidx"),
        SchemaData("schdat"),

        Search("search"),
        Blob01("blob01");

        /**
         * Cached because values() returns a new array on every call.
         */
        private static final SegmentTypeId[] VALUES = SegmentTypeId.values();

        // always 6 bytes:
        private final String name;
        private final byte[] bytes;

        /**
         * The assert only runs with assertions enabled. Without it, a shorter name throws in
         * charAt and a longer one is cut to six bytes.
         */
        SegmentTypeId(String name) {
            assert name.length() == 6;
            this.name = name;
            this.bytes = new byte[6];
            for (int i = 0; i < 6; i++) {
                // The cast keeps each char's low eight bits, which are the bytes read compares
                // against.
                this.bytes[i] = (byte)name.charAt(i);
            }
        }

        @Override
        public String toString() {
            return name;
        }

    }

    private final SegmentTypeId type;
    private final String name;

    private SegmentType(SegmentTypeId type) {
        this.type = type;
        this.name = type.name;
    }

    /**
     * Used for unknown names, so getType returns null for these instances.
     */
    SegmentType(String name) {
        this.type = null;
        this.name = name;
    }

    public SegmentTypeId getType() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }

    static SegmentType read(DwgReader r) {
        final byte[] rawType = new byte[6];
        r.readBytes(rawType);
        for (SegmentTypeId typeId : SegmentTypeId.VALUES) {
            if (Arrays.equals(rawType, typeId.bytes)) {
                return typesByName.get(typeId);
            }
        }
        StringBuilder sb = new StringBuilder(6);
        for (byte b : rawType) {
            char c = (char)b;
            // Control bytes get caret notation: 0x01 becomes "^A" and 0x00 becomes "^@".
            if (c < ' ') {
                sb.append('^').append((char)(c + 64));
            } else {
                sb.append((char)b);
            }
        }
        Debug.warn("Invalid segment name: \"%0\"", sb);
        // A new instance is made on each call, so unknown types never match by identity, even when
        // their names are equal.
        return new SegmentType(sb.toString());
    }
}
