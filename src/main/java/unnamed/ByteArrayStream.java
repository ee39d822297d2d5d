/*
 * Serves single bytes and byte ranges from an in-memory array. The array passed in is kept itself,
 * not copied, so later changes to it show through.
 */
package unnamed;

import lombok.SneakyThrows;

import java.io.IOException;

public class ByteArrayStream implements ByteSource {
    private final byte[] data;

    public ByteArrayStream(byte[] data) {
        this.data = data;
    }

    @Override
    @SneakyThrows
    public int byteAt(long offset) {
        if (offset >= 0 && offset < data.length) {
            // Masking gives a value from 0 to 255, so byte -1 yields 255.
            return data[(int) offset] & 0xff;
        }
        // Lombok's @SneakyThrows lets this checked IOException leave the method undeclared.
        throw new IOException(String.format("Invalid position %d!", offset));
    }

    @Override
    @SneakyThrows
    public int readBytesAt(long offset, byte[] buffer, int bufOffset, int length) {
        if (offset >= 0 && offset < data.length) {
            // Clamps the count to what remains. With 10 bytes, offset 7 and length 5, three bytes
            // are copied and 3 is returned. An offset at or past the end throws instead.
            length = data.length - offset < length
                    ? (int) (data.length - offset)
                    : length;
            System.arraycopy(data, (int) offset, buffer, bufOffset, length);
            return length;
        }
        throw new IOException(String.format("Invalid position %d!", offset));
    }

    @Override
    public long length() {
        return data.length;
    }
}
