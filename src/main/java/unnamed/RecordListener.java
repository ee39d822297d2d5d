package unnamed;

/**
 * Receives the group values of a DXF record one at a time. Each read method returns whether the group was accepted.
 */
public interface RecordListener {

    /** Receives a 16-bit integer group. */
    boolean readShort(short code, short value, ParseContext context);

    /** Receives a 32-bit integer group. */
    boolean readInt(short code, int value, ParseContext context);

    /** Receives a 64-bit integer group. */
    boolean readLong(short code, long value, ParseContext context);

    /** Receives a floating point group. */
    boolean readDouble(short code, double value, ParseContext context);

    /** Receives a text group. */
    boolean readString(short code, String value, ParseContext context);

    /** Receives a binary chunk group. */
    boolean readBytes(short code, byte[] value, ParseContext context);

    /**
     * Called after the last group of the record; returns whether the record is complete. Listeners without a
     * final step accept by default.
     */
    default boolean validate(ParseContext context) {
        // Returning true means a listener that ignores completeness never rejects a record after
        // its last group.
        return true;
    }
}
