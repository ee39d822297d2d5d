package unnamed;

/**
 * Is told how far a long job (writing, drawing, loading) has come.
 */
public interface WriteListener {
    /**
     * Reports the part of the job that is done.
     *
     * @param progress from 0 (nothing done) to 1 (all done)
     */
    void setProgress(double progress);

    /** Reports that {@code done} of {@code total} steps are done. */
    default void onProgress(int done, int total) {
        // No steps counts as finished and avoids a division by zero. 3 of 4 gives 0.75, and more
        // than total is capped at 1.
        setProgress(total <= 0 ? 1 : Math.min(1, (double) done / total));
    }

    /** Reports that {@code written} of {@code total} objects are written. */
    default void onWrite(int written, int total) {
        onProgress(written, total);
    }
}
