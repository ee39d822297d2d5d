/*
 * Reads a counted array of raw bytes that follows the array header, then moves the buffer on so
 * that the next value starts on a four-byte boundary.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ByteVector extends ArrayValue {
    private final byte[] bytes;

    public ByteVector(VariantType type, ByteBuffer data) {
        super(type, data);
        int entries = elementCount();
        if (entries < 0 || entries > data.remaining())
            throw new BufferUnderflowException();
        bytes = new byte[entries];
        for (int i = 0; i < entries; i++) {
            bytes[i] = data.get();
        }
        // Five entries leave a remainder of 1, so three padding bytes are skipped, while eight
        // entries skip none.
        int misaligned = entries % 4;
        if (misaligned != 0) {
            BinaryReader.skip(data, 4 - misaligned); // make sure next part is 4 byte aligned
        }
    }

}
