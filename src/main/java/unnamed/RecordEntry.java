/*
 * Describes a named entry with a value type, a count and flags, which it can both write and parse.
 * write emits the name, the type ordinal, the count and the flags under keys 2, 280, 91 and 284.
 * createListener returns a callback that fills type, flags and count from keys 280, 284 and 91.
 * The name comes from the constructor; the other fields come from the full constructor or from
 * parsing.
 */
package unnamed;

import de.torrino.cad.InvalidVersionException;

public class RecordEntry implements RecordWritable {

    private final String name;

    private int count;
    private DxfValueType type;
    private short flags;

    /**
     * Used for parsing: type stays null until the listener reads key 280, and validate requires it
     * to be set.
     */
    RecordEntry(String name) {
        this.name = name;
    }

    public RecordEntry(String name, DxfValueType type, int count) {
        this(name, type, count, 0);
    }

    public RecordEntry(String name, DxfValueType type, int count, int flags) {
        this.name = name;
        this.type = type;
        this.count = count;
        // The cast keeps only the low 16 bits of the given flags.
        this.flags = (short) flags;
    }

    public String getName() {
        return name;
    }

    @Override
    public void prepare(PreparationListener listener) {
    }

    @Override
    public void write(TrackingWriter writer) {
        // type must be set first, because a null type makes type.ordinal() throw
        // NullPointerException after only the name has been written.
        writer.writeString(2, name);
        writer.writeShort(280, type.ordinal());
        writer.writeInt(91, count);
        writer.writeIntIfChanged(284, flags, 0);
    }

    RecordListener createListener() {
        return new RecordListener() {

            // Each read method returns true only for keys it consumes; double, long, string and
            // byte values are never consumed here.
            @Override
            public boolean readDouble(short key, double value, ParseContext context) {
                switch (key) {
                    default: return false;
                }
            }

            @Override
            public boolean readShort(short key, short value, ParseContext context) {
                switch (key) {
                    case 280: {
                        // With assertions disabled, a second key 280 simply replaces the type.
                        assert (type == null); // avoid duplicates
                        type = DxfValueType.fromCode(value);
                        return true;
                    }
                    case 284: {
                        // Each key 284 overwrites the flags, so the last one read wins.
                        flags = value;
                        return true;
                    }
                    default: return false;
                }
            }

            @Override
            public boolean readInt(short key, int value, ParseContext context) {
                switch (key) {
                    case 91: {
                        count = value;
                        return true;
                    }
                    default: return false;
                }
            }

            @Override
            public boolean readLong(short key, long value, ParseContext context) {
                switch (key) {
                    default: return false;
                }
            }

            @Override
            public boolean readString(short key, String value, ParseContext context) {
                switch (key) {
                    default: return false;
                }
            }
            @Override
            public boolean readBytes(short key, byte[] value, ParseContext context) {
                switch (key) {
                    default: return false;
                }
            }
            @Override
            public boolean validate(ParseContext context) {
                // Parsing without a key 280 fails here; otherwise validate returns false.
                if (type == null) throw new InvalidVersionException("err!DsMissingType");
                return false;
            }
        };
    }

}
