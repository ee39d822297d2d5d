package de.torrino.ac.db;

import java.io.ByteArrayOutputStream;

/**
 * Collects chunks of unknown total length. After each chunk the target gets all bytes received so far, so it holds
 * the complete data once the last chunk is in.
 *
 * @param <T> the type of the target
 */
public abstract class AppendingBinaryReader<T> implements BinaryDataSink {
    private final T target;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    /**
     * @param target the object the data belongs to
     */
    protected AppendingBinaryReader(final T target) {
        this.target = target;
    }

    @Override
    public void accept(final byte[] chunk) {
        // A null chunk throws at chunk.length.
        data.write(chunk, 0, chunk.length);
        // Runs after every chunk with a fresh copy of all bytes so far, so n chunks give n calls
        // and copying grows with the total size.
        onComplete(target, data.toByteArray());
    }

    /**
     * Called with all bytes received so far.
     *
     * @param target the object the data belongs to
     * @param data   the bytes
     */
    protected abstract void onComplete(T target, byte[] data);
}
