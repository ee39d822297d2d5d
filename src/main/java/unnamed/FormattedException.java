package unnamed;

/**
 * An unchecked exception whose message is built from a format and its arguments, as by
 * {@link String#format(String, Object...)}.
 */
public class FormattedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /** Creates the exception with the formatted message. */
    public FormattedException(String format, Object... args) {
        // A format that does not fit its arguments throws IllegalFormatException here, not this
        // exception.
        super(String.format(format, args));
    }
}
