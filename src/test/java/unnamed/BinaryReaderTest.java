package unnamed;

import org.junit.jupiter.api.Test;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class BinaryReaderTest {
    private static ByteBuffer le(int... bytes) {
        final ByteBuffer buffer = ByteBuffer.allocate(bytes.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int b : bytes) {
            buffer.put((byte) b);
        }
        return buffer.flip();
    }

    @Test
    void guidHasLittleEndianHeadParts() {
        // The CompObj stream class id {00020906-0000-0000-C000-000000000046}.
        final ByteBuffer buffer = le(0x06, 0x09, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0xC0, 0, 0, 0, 0, 0, 0, 0x46);
        assertEquals(UUID.fromString("00020906-0000-0000-c000-000000000046"), BinaryReader.readGuid(buffer));
    }

    @Test
    void readIntIgnoresTheBufferOrder() {
        final ByteBuffer buffer = ByteBuffer.wrap(new byte[] {1, 0, 0, 0});
        assertEquals(1, BinaryReader.readInt(buffer));
    }

    @Test
    void countedValuesDropTheZeroAndKeepAlignment() {
        assertEquals("ab", BinaryReader.readString(le(3, 0, 0, 0, 'a', 'b', 0)));
        final ByteBuffer blob = le(3, 0, 0, 0, 7, 8, 9, 0, 42);
        assertArrayEquals(new byte[] {7, 8, 9}, BinaryReader.readBlob(blob));
        assertEquals(8, blob.position());
        assertThrows(BufferUnderflowException.class, () -> BinaryReader.readString(le(9, 0, 0, 0, 'a')));
    }

    @Test
    void currencyArrayElementsTakeEightBytes() {
        // A vector of two variants: an array of one currency value, then the 4-byte int 7.
        final Object values = BinaryReader.readVariantVector(le(2, 0, 0, 0, 0x06, 0x20, 0, 0, 0x06, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0,
                0x10, 0x27, 0, 0, 0, 0, 0, 0, 0x03, 0, 0, 0, 7, 0, 0, 0), null);
        assertEquals(7, ((VariantValue[]) values)[1].getValue());
    }

    @Test
    void controlCharactersAreEscaped() {
        assertEquals("/\\u0001CompObj", BinaryReader.decodeName("/\u0001CompObj"));
    }
}
