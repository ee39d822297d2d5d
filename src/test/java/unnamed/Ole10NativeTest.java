/*
 * Checks that Ole10Native reads a little-endian 4-byte length and exposes the bytes after it as
 * data, cut to what the stream actually holds.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class Ole10NativeTest {

    /**
     * Writes the length field followed by the data, then flips the buffer so reading starts at the
     * length.
     */
    private static ByteBuffer stream(int size, byte... data) {
        final ByteBuffer buf = ByteBuffer.allocate(4 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(size).put(data).flip();
        return buf;
    }

    @Test
    void dataFollowsTheLength() {
        // Length 2 with three bytes following, so only 7 and 8 count as data and the 9 is left
        // out.
        final ByteBuffer data = new Ole10Native(stream(2, (byte) 7, (byte) 8, (byte) 9)).getData();
        assertEquals(2, data.remaining());
        assertEquals(7, data.get());
        assertEquals(8, data.get());
    }

    @Test
    void lengthBeyondTheStreamIsCut() {
        // A length of 100 with one byte present gives one byte of data rather than an error.
        assertEquals(1, new Ole10Native(stream(100, (byte) 1)).getData().remaining());
    }
}
