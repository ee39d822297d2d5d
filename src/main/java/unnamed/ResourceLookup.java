package unnamed;

import de.torrino.i18n.Messages;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Looks up texts in the registered resource bundles where a missing text is allowed.
 */
public final class ResourceLookup {
    private ResourceLookup() {
    }

    /**
     * Get the text of a key.
     *
     * @param key    resource key
     * @param locale locale, {@code null} for the current one
     * @return text, or {@code null} if no bundle holds the key
     */
    public static String getString(String key, Locale locale) {
        try {
            // Only MissingResourceException becomes null, so callers can test for an absent text.
            // Any other exception reaches the caller.
            return Messages.lookup(key, locale);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
