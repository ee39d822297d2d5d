package unnamed;

/**
 * A part of a drawing object that writes its own group code values.
 */
public interface RecordWritable {
    /** Writes the group code values. */
    void writeTo(TrackingWriter writer);

    /**
     * Announces the objects this part refers to before writing, so they get handles; a part
     * without references announces none.
     */
    default void prepare(PreparationListener listener) {
    }
}
