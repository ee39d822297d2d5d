package unnamed;

import java.beans.PropertyChangeListener;

/**
 * Base of all settings: a value whose changes can be listened to.
 */
public interface SettingBase {
    /**
     * Add a listener which is informed when the value of this setting changes.
     *
     * @param listener listener to add
     */
    void addPropertyListener(PropertyChangeListener listener);
}
