package de.torrino.ac.swing;

import java.util.prefs.Preferences;

/**
 * Information about the running application.
 */
public interface AppInfo {
    /**
     * Get the preferences of the application.
     *
     * @return preferences, or {@code null} if they cannot be accessed
     */
    Preferences getPreferences();
}
