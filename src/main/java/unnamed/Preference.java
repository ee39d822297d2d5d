package unnamed;

import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.Icon;

/**
 * Supertype for all kinds of preferences.
 * @param <E> Internal preference type.
 */
public interface Preference<E> {

    String getDisplayName(Locale locale);

    String getTooltip(Locale locale);

    Icon getIcon(Locale locale);

    /**
     * Writes the value under key; isStoredValue reports whether the stored value equals it.
     */
    void save(Preferences preferences, String key);

    boolean isStoredValue(Preferences preferences, String key);

    E getValue();

}
