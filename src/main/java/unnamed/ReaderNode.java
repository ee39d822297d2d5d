package unnamed;

/**
 * Something that takes the group code values read from a DXF file. Each method tells whether the
 * value was taken; a value not taken is offered to the next reader. By default none is taken.
 */
public interface ReaderNode {
    /** Offers a floating point value. */
    default boolean readDouble(short code, double value, ParseContext context) {
        // Returning false hands the value on to the next reader. An override returns true only for
        // the codes it takes.
        return false;
    }

    /** Offers a 16-bit integer value. */
    default boolean readShort(short code, short value, ParseContext context) {
        return false;
    }

    /** Offers a 32-bit integer value. */
    default boolean readInt(short code, int value, ParseContext context) {
        return false;
    }

    /** Offers a 64-bit integer value. */
    default boolean readLong(short code, long value, ParseContext context) {
        return false;
    }

    /** Offers a string value. */
    default boolean readString(short code, String value, ParseContext context) {
        return false;
    }

    /** Offers a binary value. */
    default boolean readBytes(short code, byte[] value, ParseContext context) {
        return false;
    }

    /** Offers a value; same as {@link #readDouble(short, double, ParseContext)}. */
    default boolean handleDouble(short code, double value, ParseContext context) {
        // The handle methods only forward. An override of readDouble therefore also changes
        // handleDouble, but an override of handleDouble leaves readDouble as it was.
        return readDouble(code, value, context);
    }

    /** Offers a value; same as {@link #readShort(short, short, ParseContext)}. */
    default boolean handleShort(short code, short value, ParseContext context) {
        return readShort(code, value, context);
    }

    /** Offers a value; same as {@link #readInt(short, int, ParseContext)}. */
    default boolean handleInt(short code, int value, ParseContext context) {
        return readInt(code, value, context);
    }

    /** Offers a value; same as {@link #readLong(short, long, ParseContext)}. */
    default boolean handleLong(short code, long value, ParseContext context) {
        return readLong(code, value, context);
    }

    /** Offers a value; same as {@link #readString(short, String, ParseContext)}. */
    default boolean handleString(short code, String value, ParseContext context) {
        return readString(code, value, context);
    }

    /** Offers a binary value; same as {@link #readBytes(short, byte[], ParseContext)}. */
    default boolean handleBytes(short code, byte[] value, ParseContext context) {
        return readBytes(code, value, context);
    }

    /** Called once all values of the object are read; tells whether the object is valid. */
    default boolean readObject(ParseContext context) {
        // Without an override, every object counts as valid once it is read.
        return true;
    }

    /** Hands the objects this node refers to to the listener; a node without references has none. */
    default void collectChildren(PreparationListener listener) {
    }

    /** Writes the node's group code values. */
    void writeTo(TrackingWriter writer);
}
