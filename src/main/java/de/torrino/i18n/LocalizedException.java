package de.torrino.i18n;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Exception whose message is a message key, translated with {@link Messages} and formatted with
 * the arguments; an unknown key stands for itself.
 */
public class LocalizedException extends RuntimeException {

    private final String messageKey;
    private final Object[] args;

    /** Creates an exception with a message key. */
    public LocalizedException(String messageKey) {
        // An empty array, not null, because localize reads args.length.
        this(null, messageKey, new Object[0]);
    }

    /** Creates an exception with a message key and its arguments. */
    public LocalizedException(String messageKey, Object... args) {
        this(null, messageKey, args);
    }

    /** Creates an exception with a cause, a message key and its arguments. */
    public LocalizedException(Throwable cause, String messageKey, Object... args) {
        // The raw key is the plain message, so getMessage returns it untranslated. Only
        // getLocalizedMessage translates.
        super(messageKey, cause);
        this.messageKey = messageKey;
        this.args = args;
    }

    /** The message translated to the locale. */
    public String localize(Locale locale) {
        try {
            return Messages.formatFor(locale, messageKey, args);
        } catch (MissingResourceException e) {
            // Without a text, the key serves as its own pattern: "File %0 not found" with
            // {"a.txt"} gives "File a.txt not found".
            return args.length == 0 ? messageKey : Messages.substitute(messageKey, args);
        }
    }

    @Override
    public String getLocalizedMessage() {
        return localize(Messages.getLocale());
    }
}
