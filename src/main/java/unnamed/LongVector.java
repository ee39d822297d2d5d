/*
 * Reads a counted array of four-byte elements into longs. The LongReader decides whether each
 * element is widened with or without its sign.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class LongVector extends ArrayValue {
    private final long[] values;

    LongVector(VariantType type, ByteBuffer data, LongReader reader) {
        super(type, data);
        int entries = elementCount();
        // Each element is four bytes, so the count may not exceed the remaining bytes divided by
        // four.
        if (entries < 0 || entries > data.remaining() / 4)
            throw new BufferUnderflowException();
        values = new long[entries];
        for (int i = 0; i < entries; i++) {
            values[i] = reader.read(data);
        }
    }

    interface LongReader {
        long read(ByteBuffer data);
    }
    /**
     * Sign-extends each value, so the bits 0xFFFFFFFF become -1.
     */
    static final LongReader INT_READER = new LongReader() {

        @Override
        public long read(ByteBuffer data) {
            return (long)data.getInt();
        }
    };

    /**
     * Masks off the sign extension, so the bits 0xFFFFFFFF become 4294967295.
     */
    static final LongReader UNSIGNED_INT_READER = new LongReader() {

        @Override
        public long read(ByteBuffer data) {
            return ((long)data.getInt()) & 0xFFFFFFFFL;
        }
    };

}
