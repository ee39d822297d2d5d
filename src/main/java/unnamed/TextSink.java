package unnamed;

/**
 * A {@link TextSink} is a simple interface allowing text output.
 *
 * @see CharsetOutputWriter
 * @see StringBuilderSink
 */
public interface TextSink {
    /**
     * Write the given {@link String} argument to this {@link TextSink}.
     *
     * @param text the text to write to the sink.
     */
    void write(String text);

    /**
     * Write the given character to this {@link TextSink}.
     *
     * @param c the character to write to the sink.
     */
    void write(char c);

    /**
     * Get the last character written to this {@link TextSink}.
     *
     * @return the last character; the null character {@code '\u0000'} if nothing
     *   has been written.
     */
    char lastChar();
}
