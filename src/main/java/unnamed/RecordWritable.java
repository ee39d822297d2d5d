package unnamed;

/**
 * A part of a drawing object that writes its own group code values.
 */
public interface RecordWritable {
    /**
     * Writes the group code values. Implementations give this or {@link #write(TrackingWriter)};
     * each of the two writes through the other.
     */
    default void writeTo(TrackingWriter writer) {
        // An implementation must override writeTo or write; if it overrides neither, the two
        // defaults call each other without end.
        write(writer);
    }

    /** Writes the group code values; the same as {@link #writeTo(TrackingWriter)}. */
    default void write(TrackingWriter writer) {
        writeTo(writer);
    }

    /**
     * Announces the objects this part refers to before writing, so they get handles; a part
     * without references announces none.
     */
    default void prepare(PreparationListener listener) {
    }
}
