/*
 * Reads a counted array of booleans that follows the array header, where each entry is a two-byte
 * value and any nonzero value counts as true.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class BooleanVector extends ArrayValue {
    private final boolean[] values;

    public BooleanVector(VariantType type, ByteBuffer data) {
        super(type, data);
        int entries = elementCount();
        // Each entry takes two bytes, so the count may not exceed half the remaining bytes, and a
        // negative count also fails.
        if (entries < 0 || entries > data.remaining() / 2)
            throw new BufferUnderflowException();
        values = new boolean[entries];
        for (int i = 0; i < entries; i++) {
            values[i] = data.getShort() != 0;
        }
        if (entries % 2 != 0) {
            // skip 2 bytes of padding if needed
            BinaryReader.skip(data, 2);
        }
    }

}
