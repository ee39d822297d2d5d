package unnamed;

import java.nio.ByteBuffer;

/**
 * The "\1Ole10Native" stream of an OLE compound document: a 32-bit little-endian length followed by the native
 * data of the embedded object.
 */
public class Ole10Native {
    private final ByteBuffer data;

    /**
     * Reads the stream from a little-endian buffer. A stated length beyond the end of the stream is cut to what is
     * there.
     */
    public Ole10Native(final ByteBuffer buffer) {
        final int size = buffer.getInt();
        // A negative length gives empty data, and a length past the end is cut. For example, a
        // stated 100 with 40 bytes left gives 40.
        final int length = Math.max(0, Math.min(size, buffer.remaining()));
        final ByteBuffer slice = buffer.slice();
        slice.limit(length);
        this.data = slice;
    }

    /**
     * Returns a fresh view of the native data, positioned at its start.
     */
    public ByteBuffer getData() {
        // The duplicate has its own position and limit, so a caller reading it does not move the
        // stored view.
        return data.duplicate();
    }
}
