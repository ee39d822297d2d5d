package unnamed;

/**
 * Reader which is notified when an inner reader has finished.
 */
public interface ReaderHandler extends ReaderNode {
    /**
     * Called when an inner reader has just finished reading its elements.
     * @param context parsing context
     * @param innerHandler inner handler that has just finished reading
     */
    void readChild(ParseContext context, ReaderHandler innerHandler);
}
