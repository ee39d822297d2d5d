package de.torrino.ac.db;

/**
 * Receives binary data that a drawing file splits into several chunks (e.g. groups 310 or 311).
 */
public interface BinaryDataSink {

    /**
     * Takes the next chunk.
     *
     * @param chunk the bytes of the chunk
     */
    void accept(byte[] chunk);
}
