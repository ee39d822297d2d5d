/*
 * Reads a counted array of eight-byte doubles that follows the array header.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class DoubleVector extends ArrayValue {
    private final double[] values;

    public DoubleVector(VariantType type, ByteBuffer data) {
        super(type, data);
        int entries = elementCount();
        // The count is capped at the remaining bytes divided by eight, so 20 bytes allow at most 2
        // doubles.
        if (entries < 0 || entries > data.remaining() / 8)
            throw new BufferUnderflowException();
        values = new double[entries];
        for (int i = 0; i < entries; i++) {
            values[i] = data.getDouble();
        }
    }

}
