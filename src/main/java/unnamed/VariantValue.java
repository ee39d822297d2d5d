package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A typed value of a property set: a 2-byte type code, 2 bytes of padding, then the value in the
 * layout of its type.
 */
public class VariantValue {
    private final VariantType type;
    private final Object value;

    /**
     * Reads the type code and the value.
     *
     * @throws IOException if the type code is unknown
     */
    public VariantValue(ByteBuffer data, ElementType elementType) throws IOException {
        // The byte order is whatever the buffer is set to.
        final short code = data.getShort();
        // The padding is skipped before the lookup, so the buffer has moved 4 bytes even when the
        // code turns out to be unknown.
        BinaryReader.skip(data, 2);
        type = VariantType.fromCode(code);
        if (type == null) {
            // A code above 0x7fff, negative as a short, still prints as four hex digits.
            throw new IOException(String.format("Unknown variant type 0x%04x!", code));
        }
        value = type.read(data, elementType);
    }

    /** Returns the type of the value. */
    public VariantType getType() {
        return type;
    }

    /** Returns the value read; null for the types without payload. */
    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return type + ": " + value;
    }
}
