package de.torrino.util;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Input stream of the remaining bytes of a buffer; reading does not move the buffer's position.
 */
public class ByteBufferInputStream extends InputStream {

    private final ByteBuffer buffer;

    /** A stream of the buffer's remaining bytes. */
    public ByteBufferInputStream(ByteBuffer buffer) {
        // The duplicate shares the content but has its own position and limit. Reading never moves
        // the caller's position, but later writes to the content are seen.
        this.buffer = buffer.duplicate();
    }

    @Override
    public int read() {
        // Masking maps bytes 0x80 to 0xFF to 128 to 255, so none becomes a negative value that
        // could be taken for -1, end of stream.
        return buffer.hasRemaining() ? buffer.get() & 0xff : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        // As InputStream requires, zero length returns 0 even when no bytes remain.
        if (len == 0) {
            return 0;
        }
        if (!buffer.hasRemaining()) {
            return -1;
        }
        int n = Math.min(len, buffer.remaining());
        buffer.get(b, off, n);
        return n;
    }

    @Override
    public int available() {
        return buffer.remaining();
    }
}
