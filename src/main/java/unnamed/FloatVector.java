/*
 * Reads a counted array of four-byte floats that follows the array header.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class FloatVector extends ArrayValue {
    private final float[] values;

    public FloatVector(VariantType type, ByteBuffer data) {
        super(type, data);
        int entries = elementCount();
        // A negative count, or one above the remaining bytes divided by four, throws before the
        // array is allocated.
        if (entries < 0 || entries > data.remaining() / 4)
            throw new BufferUnderflowException();
        values = new float[entries];
        for (int i = 0; i < entries; i++) {
            values[i] = data.getFloat();
        }
    }

}
