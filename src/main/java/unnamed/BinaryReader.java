package unnamed;

import java.io.IOError;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Reads the binary structures of OLE compound documents and property sets from byte buffers:
 * counted strings, GUIDs, blobs and vectors. Counts and sizes follow the buffer's byte order
 * unless said otherwise.
 */
public final class BinaryReader {
    /** A vector of no file times. */
    public static final FileTime[] EMPTY_FILE_TIMES = new FileTime[0];
    /** A vector of no class ids. */
    public static final UUID[] EMPTY_CLASS_IDS = new UUID[0];

    private BinaryReader() {
    }

    /** Moves the position by the count of bytes; a negative count moves back. */
    public static void skip(ByteBuffer buffer, int count) {
        // position() throws IllegalArgumentException when the result is past the limit or below 0.
        buffer.position(buffer.position() + count);
    }

    /** Reads a little-endian int, whatever the byte order of the buffer. */
    public static int readInt(ByteBuffer buffer) {
        final int b0 = buffer.get() & 0xff;
        final int b1 = buffer.get() & 0xff;
        final int b2 = buffer.get() & 0xff;
        final int b3 = buffer.get() & 0xff;
        // Built byte by byte, so the buffer's order is ignored. For example, the bytes 01 02 00 00
        // give 513.
        return b0 | b1 << 8 | b2 << 16 | b3 << 24;
    }

    /** Reads a GUID: three little-endian parts of 4, 2 and 2 bytes, then 8 bytes in order. */
    public static UUID readGuid(ByteBuffer buffer) {
        final long data1 = readInt(buffer) & 0xffffffffL;
        // Operands are evaluated left to right, so the first byte read is the low one.
        final long data2 = (buffer.get() & 0xff) | (buffer.get() & 0xff) << 8;
        final long data3 = (buffer.get() & 0xff) | (buffer.get() & 0xff) << 8;
        long low = 0;
        for (int i = 0; i < 8; i++) {
            // The last 8 bytes are taken in stream order, the first byte highest.
            low = low << 8 | (buffer.get() & 0xff);
        }
        // For example, 0x00112233, 0x4455 and 0x6677 give the upper 64 bits 0x0011223344556677.
        return new UUID(data1 << 32 | data2 << 16 | data3, low);
    }

    /** Reads a class id property value (VT_CLSID). */
    public static UUID readClassId(ByteBuffer buffer) {
        return readGuid(buffer);
    }

    /** Reads a string of 8-bit characters: a byte count, then the bytes; a trailing zero is dropped. */
    public static String readString(ByteBuffer buffer) {
        // Checked against the remaining bytes before allocating, so a corrupt count throws
        // BufferUnderflowException instead of allocating a huge array.
        final byte[] bytes = new byte[checkedLength(buffer, buffer.getInt(), 1)];
        buffer.get(bytes);
        // Only one trailing zero is dropped. ISO-8859-1 maps each byte to exactly one char.
        return new String(bytes, 0, trimZero(bytes.length, bytes.length > 0 && bytes[bytes.length - 1] == 0), StandardCharsets.ISO_8859_1);
    }

    /** Reads a string property value (VT_LPSTR, VT_BSTR): a counted string padded to 4 bytes. */
    public static String readString(ByteBuffer buffer, ElementType type) {
        final int start = buffer.position();
        final String value = readString(buffer);
        // The padding counts the 4-byte count too. For example, count 5 takes 9 bytes, so 3 bytes
        // are skipped.
        skip(buffer, padding(buffer.position() - start));
        return value;
    }

    /** Reads a string of UTF-16 characters: a character count, then the characters; a trailing zero is dropped. */
    public static String readUnicodeString(ByteBuffer buffer) {
        // The count is in chars, checked at 2 bytes each. The count follows the buffer's order.
        final int length = checkedLength(buffer, buffer.getInt(), 2);
        final char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each char is read little-endian, whatever the buffer's order.
            chars[i] = (char) ((buffer.get() & 0xff) | (buffer.get() & 0xff) << 8);
        }
        return new String(chars, 0, trimZero(length, length > 0 && chars[length - 1] == 0));
    }

    /** Reads a UTF-16 string property value (VT_LPWSTR), padded to 4 bytes. */
    public static String readWideString(ByteBuffer buffer) {
        final int start = buffer.position();
        final String value = readUnicodeString(buffer);
        // For example, count 3 takes 4 + 6 = 10 bytes, so 2 bytes are skipped.
        skip(buffer, padding(buffer.position() - start));
        return value;
    }

    /** Reads a blob property value (VT_BLOB): a byte count and the bytes, padded to 4 bytes. */
    public static byte[] readBlob(ByteBuffer buffer) {
        final byte[] bytes = new byte[checkedLength(buffer, buffer.getInt(), 1)];
        buffer.get(bytes);
        // Only the data bytes are counted here. The 4-byte count does not change the remainder
        // modulo 4.
        skip(buffer, padding(bytes.length));
        return bytes;
    }

    /** Reads a vector of ints: a count, then the values. */
    public static int[] readIntVector(ByteBuffer buffer) {
        final int[] values = new int[checkedLength(buffer, buffer.getInt(), 4)];
        for (int i = 0; i < values.length; i++) {
            values[i] = buffer.getInt();
        }
        return values;
    }

    /** Reads a vector of longs: a count, then the values. */
    public static long[] readLongVector(ByteBuffer buffer) {
        final long[] values = new long[checkedLength(buffer, buffer.getInt(), 8)];
        for (int i = 0; i < values.length; i++) {
            values[i] = buffer.getLong();
        }
        return values;
    }

    /** Reads a vector of doubles: a count, then the values. */
    public static double[] readDoubleVector(ByteBuffer buffer) {
        final double[] values = new double[checkedLength(buffer, buffer.getInt(), 8)];
        for (int i = 0; i < values.length; i++) {
            values[i] = buffer.getDouble();
        }
        return values;
    }

    /**
     * Reads a vector: a count, then each element with the reader, into an array of the type of the
     * empty one, which is returned for no elements.
     */
    public static <T> T[] readVector(ByteBuffer buffer, ElementType type, BiFunctionBase<Object, ByteBuffer, ElementType> reader, T[] empty) {
        // Checked at 1 byte per element, since the reader's element size is unknown here.
        final int length = checkedLength(buffer, buffer.getInt(), 1);
        if (length == 0) {
            // The given array itself, so callers may get a shared instance such as
            // EMPTY_CLASS_IDS.
            return empty;
        }
        // copyOf keeps the component type of the given array. The store below throws
        // ArrayStoreException for an element of another type.
        final T[] values = Arrays.copyOf(empty, length);
        for (int i = 0; i < length; i++) {
            @SuppressWarnings("unchecked")
            final T value = (T) reader.apply(buffer, type);
            values[i] = value;
        }
        return values;
    }

    /** Reads a vector of variants (VT_VECTOR | VT_VARIANT): a count, then each typed value. */
    public static Object readVariantVector(ByteBuffer buffer, ElementType type) {
        final VariantValue[] values = new VariantValue[checkedLength(buffer, buffer.getInt(), 4)];
        for (int i = 0; i < values.length; i++) {
            try {
                values[i] = new VariantValue(buffer, type);
            } catch (IOException e) {
                // IOError is unchecked, so this method fits BiFunctionBase, which declares no
                // checked exceptions.
                throw new IOError(e);
            }
        }
        return values;
    }

    /** Returns the name with control characters shown as {@code \\uXXXX}, as stream names start with them. */
    public static String escape(String name) {
        final StringBuilder sb = new StringBuilder(name.length());
        for (char c : name.toCharArray()) {
            // Only chars below 0x20 are escaped, as a backslash, u and four hex digits.
            if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Returns the entry name (or path) in a readable form; see {@link #escape(String)}. */
    public static String decodeName(String name) {
        return escape(name);
    }

    /** Returns the count of padding bytes that brings the size to a multiple of 4. */
    private static int padding(int size) {
        // For example, size 9 gives 3 and size 8 gives 0.
        return (4 - (size & 3)) & 3;
    }

    private static int trimZero(int length, boolean zeroAtEnd) {
        return zeroAtEnd ? length - 1 : length;
    }

    /** Returns the length if that many elements of the size can remain in the buffer. */
    private static int checkedLength(ByteBuffer buffer, int length, int elementSize) {
        // Dividing the remainder rather than multiplying the count avoids int overflow. For
        // example, 10 bytes left allow at most 2 longs.
        if (length < 0 || length > buffer.remaining() / elementSize) {
            // A negative count from a corrupt field is reported the same way.
            throw new BufferUnderflowException();
        }
        return length;
    }
}
