package unnamed;

public class StringBuilderSink implements TextSink {
    private final StringBuilder builder;

    public StringBuilderSink() {
        // The default capacity is 65536 characters.
        this(1 << 16);
    }

    public StringBuilderSink(int capacity) {
        this(new StringBuilder(capacity));
    }

    public StringBuilderSink(StringBuilder b) {
        // The builder is shared, not copied. Appends made by others also show up in getText() and
        // lastChar().
        this.builder = b;
    }
    @Override
    public void write(String text) {
        builder.append(text);
    }

    @Override
    public void write(char c) {
        builder.append(c);
    }

    @Override
    public char lastChar() {
        int lastPos = builder.length();
        // An empty builder yields the null character, as TextSink requires.
        return lastPos > 0 ? builder.charAt(lastPos - 1) : 0;
    }

    /**
     * Returns the string representation of the data in the sink.
     *
     * @return a string representation of the data in this {@link StringBuilderSink}.
     */
    public String getText() {
        return builder.toString();
    }
}
