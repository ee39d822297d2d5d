package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the value of a data record: every group after the value type is handed, as a tag, to the
 * resolver of that type until the value is complete.
 */
public class MainWindow implements RecordListener {

    private final ValueResolver<?> resolver;
    private final Map<String, Object> state = new HashMap<>();
    private Valued<?> value;

    /**
     * Creates a value reader.
     * @param record the listener of the record the value belongs to, which hands on its groups
     * @param type the type of the value
     */
    public MainWindow(RecordListener record, DxfValueType type) {
        this.resolver = type.getReader();
    }

    /** Returns the value read, or {@code null} while it is not complete. */
    public Valued<?> getValue() {
        return value;
    }

    /** Hands the tag to the resolver; a group after the complete value is not taken. */
    private boolean accept(Tag tag) {
        if (resolver == null || value != null) {
            return false;
        }
        final ValueResolver.ResolveResult<?> result = resolver.resolve(tag, state);
        if (result.hasValue()) {
            value = result.getValue();
        }
        return true;
    }

    @Override
    public boolean readShort(short code, short value, ParseContext context) {
        return accept(new ShortValue(code, value));
    }

    @Override
    public boolean readInt(short code, int value, ParseContext context) {
        return accept(new IntValue(code, value));
    }

    @Override
    public boolean readLong(short code, long value, ParseContext context) {
        return accept(new LongValue(code, value));
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext context) {
        return accept(new DoubleTag(code, value));
    }

    @Override
    public boolean readString(short code, String value, ParseContext context) {
        return accept(new StringValue(code, value));
    }

    @Override
    public boolean readBytes(short code, byte[] value, ParseContext context) {
        return accept(new ByteArrayTag(code, value));
    }

    /** Completes a value that ends with the input, such as a binary stream. */
    @Override
    public boolean validate(ParseContext context) {
        if (value == null && resolver != null) {
            value = resolver.createValue(state);
        }
        return value != null;
    }
}
