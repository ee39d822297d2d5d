package unnamed;

/**
 * Something where operations can be put into.
 */
public interface OperationSink {
    /**
     * Adds an operation to the sink.
     */
    void add(PaintOperation operation);
}
