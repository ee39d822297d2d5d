package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * An output writer writing encoded character data to an {@link OutputStream}.
 */
public class CharsetOutputWriter implements TextSink, AutoCloseable {
    /**
     * The default charset.
     * Used by {@link #CharsetOutputWriter(OutputStream)}.
     */
    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

    /**
     * The encoding {@link OutputStream}.
     */
    private final OutputStream out;

    /**
     * The {@link Charset} to use to encode character data.
     */
    private final Charset charset;

    /**
     * The first {@link IOException} which occurred while writing; no further data is written after it.
     */
    private IOException ioError;

    /**
     * The last character written; initialized to the null character {@code '\u0000'}.
     */
    private char lastChar = 0;

    /**
     * A high surrogate written as a single character and waiting for its low surrogate; {@code 0} if none.
     */
    private char highSurrogate = 0;

    /**
     * Construct a writer, using {@link #DEFAULT_CHARSET}.
     *
     * @param outputStream the output stream to be written to
     */
    public CharsetOutputWriter(OutputStream outputStream) {
        this(outputStream, DEFAULT_CHARSET);
    }

    /**
     * Construct a writer, encoding using the given charset.
     *
     * @param outputStream the output stream to be written to
     * @param charset the charset to use for encoding
     */
    public CharsetOutputWriter(OutputStream outputStream, Charset charset) {
        this.out = outputStream;
        this.charset = charset;
    }

    /**
     * Write the characters.
     * <p>
     * The whole sequence of characters will be written to the stream.
     *
     * @param s the {@link String} containing characters
     */
    @Override
    public void write(String s) {
        if (s.isEmpty())
            return;
        if (highSurrogate != 0) {
            s = highSurrogate + s;
            highSurrogate = 0;
        }
        this.lastChar = s.charAt(s.length() - 1);
        if (ioError == null) {
            try {
                out.write(s.getBytes(charset));
            } catch (IOException e) {
                ioError = e;
            }
        }
    }

    /**
     * Write a single character.
     *
     * @param c the character
     */
    @Override
    public void write(char c) {
        if (Character.isHighSurrogate(c)) {
            char pending = highSurrogate;
            highSurrogate = 0;
            if (pending != 0)
                write(Character.toString(pending));
            highSurrogate = c;
            lastChar = c;
            return;
        }
        write(Character.toString(c));
    }

    /**
     * Get the last character written.
     *
     * @return a {@code char} representing the last character, which was written to the stream.
     */
    @Override
    public char lastChar() {
        return lastChar;
    }

    /**
     * Close the stream and check for any errors, previously having occurred when writing to it.
     *
     * @throws IOException on an I/O error occurring while writing or closing.
     */
    @Override
    public void close() throws IOException {
        if (highSurrogate != 0) {
            char pending = highSurrogate;
            highSurrogate = 0;
            write(Character.toString(pending));
        }
        checkError();
        out.close();
    }

    public void checkError() throws IOException {
        if (ioError != null)
            throw ioError;
    }

    /**
     * Get the potential I/O error during writing data to the output stream.
     *
     * @return an {@link IOException} or {@code null}
     */
    public IOException getError() { return ioError; }
}
