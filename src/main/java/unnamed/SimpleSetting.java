package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A setting stored under a preference key, with its texts found under a resource base, which
 * informs its listeners of changes.
 */
public abstract class SimpleSetting implements SettingBase, ListenableSetting {
    private final String preferenceKey;
    private final String resourceBase;
    /**
     * Strong listeners stay until removed; weak ones only while something else holds them. Both
     * lists are copy-on-write, so the fire loop can drop dead references while iterating.
     */
    private final List<PropertyChangeListener> strongListeners = new CopyOnWriteArrayList<>();
    private final List<WeakReference<PropertyChangeListener>> weakListeners = new CopyOnWriteArrayList<>();

    /**
     * Constructor.
     *
     * @param key  preference key, also the name of the property in change events
     * @param name resource base of the texts describing this setting
     */
    protected SimpleSetting(String key, String name) {
        this.preferenceKey = key;
        this.resourceBase = name;
    }

    /**
     * Get the key under which this setting is stored in the preferences.
     *
     * @return preference key
     */
    public String getPreferenceKey() {
        return preferenceKey;
    }

    /**
     * Get the base of the resource keys describing this setting.
     *
     * @return resource base
     */
    public String getResourceBase() {
        return resourceBase;
    }

    /**
     * Get the name of this setting, which is its preference key.
     *
     * @return name
     */
    public String getName() {
        return preferenceKey;
    }

    /**
     * Get the localized name of this setting.
     *
     * @param locale locale to use
     * @return localized name
     */
    public String getLocalizedName(Locale locale) {
        // The key is the resource base plus the fixed suffix "-NAME[ACTION]".
        return ResourceLookup.getString(resourceBase + "-NAME[ACTION]", locale);
    }

    @Override
    public String getPropertyName() {
        return preferenceKey;
    }

    @Override
    public void addPropertyListener(PropertyChangeListener listener) {
        addStrongListener(listener);
    }

    /**
     * Remove a listener added with {@link #addPropertyListener(PropertyChangeListener)}.
     *
     * @param listener listener to remove
     */
    public void removePropertyListener(PropertyChangeListener listener) {
        removeStrongListener(listener);
    }

    @Override
    public void addListener(PropertyChangeListener listener) {
        // Only a weak reference is kept, so a listener with no other reference may be collected
        // and then stops getting events.
        weakListeners.add(new WeakReference<>(listener));
    }

    @Override
    public void addStrongListener(PropertyChangeListener listener) {
        strongListeners.add(listener);
    }

    @Override
    public void removeListener(PropertyChangeListener listener) {
        weakListeners.removeIf(ref -> ref.get() == null || ref.get() == listener);
    }

    @Override
    public void removeStrongListener(PropertyChangeListener listener) {
        strongListeners.remove(listener);
    }

    /**
     * Inform all listeners of a change. Nothing is sent when both values are equal.
     *
     * @param property property name
     * @param oldValue old value
     * @param newValue new value
     */
    protected void firePropertyChange(String property, Object oldValue, Object newValue) {
        // Two nulls still fire an event, since equality is checked only for a non-null old value.
        if (oldValue != null && oldValue.equals(newValue)) {
            return;
        }
        final PropertyChangeEvent event = new PropertyChangeEvent(this, property, oldValue, newValue);
        // A snapshot is built first, strong listeners before weak ones, so a callback that adds or
        // removes listeners doesn't change this round.
        final List<PropertyChangeListener> listeners = new ArrayList<>(strongListeners);
        for (WeakReference<PropertyChangeListener> ref : weakListeners) {
            final PropertyChangeListener listener = ref.get();
            if (listener == null) {
                // Cleared references are dropped while passing; the loop keeps walking the list as
                // it was when it started.
                weakListeners.remove(ref);
            } else {
                listeners.add(listener);
            }
        }
        for (PropertyChangeListener listener : listeners) {
            listener.propertyChange(event);
        }
    }
}
