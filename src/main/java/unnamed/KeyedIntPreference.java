package unnamed;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.prefs.Preferences;

/**
 * An integer setting stored under its own key in the preferences; listeners hear every change of
 * the value.
 */
public class KeyedIntPreference implements IntSetting {
    private final String key;
    private final int defaultValue;
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
    private int value;

    /**
     * Creates the setting with its default value.
     */
    public KeyedIntPreference(String key, int defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    /**
     * Returns the current value.
     */
    public Integer getValue() {
        // The int is boxed on each call.
        return value;
    }

    @Override
    public void setValue(int newValue) {
        final int old = value;
        value = newValue;
        // The key is used as the property name. PropertyChangeSupport sends no event when the old
        // and new values are equal.
        listeners.firePropertyChange(key, old, newValue);
    }

    @Override
    public void save(Preferences preferences) {
        preferences.putInt(key, value);
    }

    @Override
    public void load(Preferences preferences) {
        // A missing key loads the default value. The change goes through setValue so that
        // listeners hear it.
        setValue(preferences.getInt(key, defaultValue));
    }

    @Override
    public void addPropertyListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }
}
