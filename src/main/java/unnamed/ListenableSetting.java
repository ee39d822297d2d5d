package unnamed;

import java.beans.PropertyChangeListener;

/**
 * A setting whose changes can be listened to, either by a weakly held or by a strongly held listener.
 */
public interface ListenableSetting {
    /**
     * Get the name of the property which is reported in change events.
     *
     * @return property name
     */
    String getPropertyName();

    /**
     * Add a listener which is only weakly referenced, so it does not keep its owner alive.
     *
     * @param listener listener to add
     */
    void addListener(PropertyChangeListener listener);

    /**
     * Add a listener which is strongly referenced.
     *
     * @param listener listener to add
     */
    void addStrongListener(PropertyChangeListener listener);

    /**
     * Remove a weakly referenced listener.
     *
     * @param listener listener to remove
     */
    void removeListener(PropertyChangeListener listener);

    /**
     * Remove a strongly referenced listener.
     *
     * @param listener listener to remove
     */
    void removeStrongListener(PropertyChangeListener listener);
}
