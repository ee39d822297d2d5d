package de.torrino.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for streams.
 */
public final class StreamUtil {

    private StreamUtil() {
    }

    /**
     * Reads bytes until the array is full.
     *
     * @throws EOFException when the stream ends before
     */
    public static void readFully(InputStream in, byte[] data) throws IOException {
        int off = 0;
        while (off < data.length) {
            // read may return fewer bytes than asked, so keep reading at the new offset until the
            // array is full.
            int n = in.read(data, off, data.length - off);
            // A negative count means the stream ended, so the array cannot be filled.
            if (n < 0) {
                throw new EOFException("Stream ended after " + off + " of " + data.length + " bytes");
            }
            off += n;
        }
    }
}
