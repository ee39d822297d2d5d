package de.torrino.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for streams of text.
 */
public final class TextStreams {

    private TextStreams() {
    }

    /**
     * Readies a stream for reading text: skips its byte order mark, if any.
     *
     * @return the character set announced by the mark, or null
     */
    public static Charset prepare(InputStream in) throws IOException {
        ByteOrderMark bom = ByteOrderMark.read(in);
        // null when the stream starts without a byte order mark.
        return bom == null ? null : bom.getCharset();
    }

    /** Reads the whole stream as text, UTF-8 unless a byte order mark tells otherwise, and closes it. */
    public static String readText(InputStream in) throws IOException {
        // A stream without mark support is wrapped in a BufferedInputStream, which supports mark
        // and reset. Closing the wrapper also closes in.
        try (InputStream input = in.markSupported() ? in : new java.io.BufferedInputStream(in)) {
            Charset cs = prepare(input);
            // Falls back to UTF-8 when no mark names a character set.
            return new String(input.readAllBytes(), cs != null ? cs : StandardCharsets.UTF_8);
        }
    }
}
