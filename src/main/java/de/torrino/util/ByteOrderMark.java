package de.torrino.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The byte order marks that may start a text stream.
 */
public enum ByteOrderMark {
    /** UTF-8: EF BB BF. */
    UTF8(StandardCharsets.UTF_8, 0xEF, 0xBB, 0xBF),
    /** UTF-16 big endian: FE FF. */
    UTF16BE(StandardCharsets.UTF_16BE, 0xFE, 0xFF),
    /** UTF-16 little endian: FF FE. */
    UTF16LE(StandardCharsets.UTF_16LE, 0xFF, 0xFE);

    private final Charset charset;
    private final int[] bytes;

    ByteOrderMark(Charset charset, int... bytes) {
        this.charset = charset;
        this.bytes = bytes;
    }

    /** The character set the mark announces. */
    public Charset getCharset() {
        return charset;
    }

    /**
     * Skips the byte order mark at the start of the stream, if there is one; other bytes are left
     * unread. Needs a stream that supports {@link InputStream#mark(int)}, else reads nothing.
     *
     * @return the mark that was skipped, or null
     */
    public static ByteOrderMark read(InputStream in) throws IOException {
        // Without mark support nothing is consumed, so the stream is left intact.
        if (!in.markSupported()) {
            return null;
        }
        // Three is the longest mark, so reset stays valid after reading the head.
        in.mark(3);
        // On a stream shorter than three bytes the missing entries are -1, which matches no mark
        // byte.
        int[] head = {in.read(), in.read(), in.read()};
        in.reset();
        for (ByteOrderMark bom : values()) {
            boolean matches = true;
            // Only as many head bytes as the mark has are compared, so the third byte is ignored
            // for the UTF-16 marks.
            for (int i = 0; i < bom.bytes.length; i++) {
                matches &= head[i] == bom.bytes[i];
            }
            if (matches) {
                // After the reset this consumes exactly the mark's bytes and leaves the text after
                // them.
                in.skip(bom.bytes.length);
                return bom;
            }
        }
        return null;
    }
}
