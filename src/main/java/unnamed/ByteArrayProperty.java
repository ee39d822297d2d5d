/*
 * Wraps a byte array as a DXF value that writes itself as a length under group code 94, followed
 * by the bytes under group code 310. Equality and hash code compare array contents rather than
 * identity, and prepare does nothing.
 */
package unnamed;

import java.util.Arrays;

public class ByteArrayProperty implements Valued<byte[]> {
    private final byte[] data;

    /**
     * The array is stored as given, and getBytes and getValue return that same array, so later
     * changes by the caller show through.
     */
    public ByteArrayProperty(byte[] values) {
        data = values;
    }

    @Override
    public DxfValueType getCore() {
        return DxfValueType.ByteArray;
    }

    public byte[] getBytes() {
        return data;
    }

    @Override
    public void prepare(PreparationListener context) {
        // ignored
    }

    @Override
    public void writeTo(TrackingWriter writer) {
        writer.writeInt(94, data.length);
        writer.writeBytes(310, data);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ByteArrayProperty that = (ByteArrayProperty) o;

        return Arrays.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public byte[] getValue() {
        return getBytes();
    }
}
