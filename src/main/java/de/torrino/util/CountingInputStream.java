package de.torrino.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that counts the bytes read and skipped, so that it knows its position.
 */
public class CountingInputStream extends FilterInputStream {

    private long position;

    /** Counts the bytes taken from the stream. */
    public CountingInputStream(InputStream in) {
        super(in);
    }

    /** The number of bytes read and skipped so far. */
    public long getPosition() {
        return position;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        // -1 marks the end of the stream and is not a byte.
        if (b >= 0) {
            position++;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // FilterInputStream.read(byte[]) delegates to this method, so whole-array reads are
        // counted here too.
        int n = super.read(b, off, len);
        // -1 at the end and 0 for an empty request leave the position unchanged.
        if (n > 0) {
            position += n;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        // skip may skip fewer bytes than asked, so only the count it reports is added.
        long skipped = super.skip(n);
        position += skipped;
        return skipped;
    }

    /** Marking is not supported, as a reset would make the position wrong. */
    @Override
    public boolean markSupported() {
        return false;
    }
}
