package de.torrino.ac.db;

import java.util.Arrays;

/**
 * Collects chunks until an announced number of bytes has arrived, then hands the data to its target once.
 * Bytes beyond the announced length are dropped.
 *
 * @param <T> the type of the target
 */
public abstract class FixedBinaryReader<T> implements BinaryDataSink {
    private final T target;
    private final byte[] data;
    private int filled;
    private boolean done;

    /**
     * @param target the object the data belongs to
     * @param length the number of bytes expected
     */
    protected FixedBinaryReader(final T target, final int length) {
        this.target = target;
        this.data = new byte[length];
        // A zero length completes here, so accept never calls onComplete; this call runs before
        // any subclass fields are set.
        if (length == 0) {
            done = true;
            onComplete(target, data);
        }
    }

    @Override
    public void accept(final byte[] chunk) {
        // Once complete, further chunks are ignored, so onComplete runs only once.
        if (done) {
            return;
        }
        // Copies no more than the space left: with length 10 and 8 filled, a 5 byte chunk adds 2
        // bytes and drops 3.
        final int n = Math.min(chunk.length, data.length - filled);
        System.arraycopy(chunk, 0, data, filled, n);
        filled += n;
        if (filled == data.length) {
            done = true;
            onComplete(target, data);
        }
    }

    /** Tells whether all expected bytes have arrived. */
    public boolean isComplete() {
        return done;
    }

    /** Returns a copy of the bytes received so far. */
    public byte[] getReceived() {
        // Before completion this holds only the filled prefix.
        return Arrays.copyOf(data, filled);
    }

    /**
     * Called once with all expected bytes.
     *
     * @param target the object the data belongs to
     * @param data   the bytes
     */
    protected abstract void onComplete(T target, byte[] data);
}
