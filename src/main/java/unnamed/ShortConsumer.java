package unnamed;

/**
 * Represents an operation that accepts a single short-valued argument and
 * returns no result.  This is the (reference) primitive specialization for
 * {@link java.util.function.Consumer} specialized for short.
 *
 * <p>This is a functional interface whose functional method is
 * {@link #accept(short)}.
 */
public interface ShortConsumer {

    /**
     * Performs this operation on the given argument.
     *
     * @param i the input argument
     */
    void accept(short i);
}
