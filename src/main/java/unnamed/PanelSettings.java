package unnamed;

import de.torrino.util.settings.swing.SettingsGroup;

import java.beans.PropertyChangeListener;
import java.util.prefs.Preferences;

/**
 * The stored settings of a panel: a group of user settings and the panel's own layout setting,
 * loaded and saved together.
 */
public class PanelSettings implements Persistable {
    private final SettingsGroup userSettings;
    private final IntSetting layout;

    /**
     * Joins the user settings and the layout setting.
     */
    public PanelSettings(SettingsGroup userSettings, IntSetting layout) {
        this.userSettings = userSettings;
        this.layout = layout;
    }

    @Override
    public void save(Preferences preferences) {
        // Both parts write to the same node, so their keys must not overlap. The user settings are
        // saved first.
        userSettings.save(preferences);
        layout.save(preferences);
    }

    @Override
    public void load(Preferences preferences) {
        userSettings.load(preferences);
        layout.load(preferences);
    }

    @Override
    public void addPropertyListener(PropertyChangeListener listener) {
        // Only changes of the layout reach the listener; changes of the user settings are not
        // reported.
        layout.addPropertyListener(listener);
    }
}
