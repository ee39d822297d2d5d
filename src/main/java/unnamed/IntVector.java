/*
 * Reads a counted array of integers through an IntReader, which decides both how each element is
 * decoded and how many padding bytes follow the elements.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class IntVector extends ArrayValue {
    private final int[] values;

    IntVector(VariantType type, ByteBuffer data, IntReader reader) {
        super(type, data);
        int entries = elementCount();
        // The count is capped at half the remaining bytes, which is the limit for two-byte
        // elements.
        if (entries < 0 || entries > data.remaining() / 2)
            throw new BufferUnderflowException();
        values = new int[entries];
        for (int i = 0; i < entries; i++) {
            values[i] = reader.read(data);
        }
        BinaryReader.skip(data, reader.padding(entries)); // skip padding if needed
    }

    /**
     * Decodes one element and reports how many padding bytes follow a given count.
     */
    interface IntReader {
        int read(ByteBuffer data);
        int padding(int entries);
    }
    /**
     * Reads signed four-byte ints, which never need padding.
     */
    static final IntReader INT_READER = new IntReader() {

        @Override
        public int read(ByteBuffer data) {
            return data.getInt();
        }
        @Override
        public int padding(int entries) {
            return 0;
        }

    };
    /**
     * Widens two-byte values without their sign, so 0xFFFF reads as 65535. An odd count adds two
     * padding bytes, so 3 entries take 6 bytes plus 2.
     */
    static final IntReader UNSIGNED_SHORT_READER = new IntReader() {
        @Override
        public int read(ByteBuffer data) {
            return ((int)data.getShort()) & 0xFFFF;
        }

        @Override
        public int padding(int entries) {
            return 2 * (entries % 2);
        }

    };

}
