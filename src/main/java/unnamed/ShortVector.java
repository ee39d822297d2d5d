/*
 * Reads a counted array into shorts through a ShortReader, which decides both the element width
 * and the padding. Both readers pad the element data to a multiple of four bytes.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ShortVector extends ArrayValue {
    private final short[] values;

    ShortVector(VariantType type, ByteBuffer data, ShortReader reader) {
        super(type, data);
        int entries = elementCount();
        // The count is capped at the remaining bytes, which is the limit for one-byte elements.
        if (entries < 0 || entries > data.remaining())
            throw new BufferUnderflowException();
        values = new short[entries];
        for (int i = 0; i < entries; i++) {
            values[i] = reader.read(data);
        }
        BinaryReader.skip(data, reader.padding(entries)); // skip padding if needed
    }

    interface ShortReader {
        short read(ByteBuffer data);
        int padding(int entries);
    }
    /**
     * Reads signed two-byte values. An odd count adds 2 padding bytes, so 3 entries use 6 + 2 = 8
     * bytes.
     */
    static final ShortReader SHORT_READER = new ShortReader() {
        @Override
        public short read(ByteBuffer data) {
            return data.getShort();
        }

        @Override
        public int padding(int entries) {
            return 2 * (entries % 2);
        }

    };
    /**
     * Widens bytes without their sign, so 0xFF reads as 255. Padding rounds up to four, so 5
     * entries skip 3 bytes and 8 entries skip none.
     */
    static final ShortReader UNSIGNED_BYTE_READER = new ShortReader() {
        @Override
        public short read(ByteBuffer data) {
            return (short)(data.get() & 0xFF);
        }
        @Override
        public int padding(int entries) {
            int rest = entries % 4;
            return rest != 0 ? 4 - rest : 0;
        }
    };

}
