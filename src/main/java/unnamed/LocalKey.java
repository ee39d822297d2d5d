package unnamed;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.prefs.Preferences;

/**
 * The position and size of a window, kept under a key in the preferences.
 */
public class LocalKey extends SimpleSetting implements Persistable {
    /**
     * Null until bounds are loaded or stored; while null, restore does nothing and save writes
     * nothing.
     */
    private Rectangle bounds;

    /**
     * Constructor.
     *
     * @param key preference key
     */
    public LocalKey(String key) {
        super(key, key);
    }

    /**
     * Give the window the stored bounds, if there are bounds which are visible on the screen.
     *
     * @param window window to place
     * @return {@code true} if the bounds were applied, {@code false} if there were none
     */
    public boolean restore(Window window) {
        // Headless is tested first because the screen bounds cannot be asked for without a
        // display. Bounds that no longer meet the screen, for example after a monitor was removed,
        // are not applied.
        if (bounds == null || GraphicsEnvironment.isHeadless()
            || !GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().intersects(bounds)) {
            return false;
        }
        window.setBounds(bounds);
        return true;
    }

    /**
     * Remember the current bounds of the window.
     *
     * @param window window
     */
    public void storeBounds(Window window) {
        // The old bounds are kept so listeners receive both the previous and the new rectangle.
        final Rectangle old = bounds;
        bounds = window.getBounds();
        firePropertyChange(getName(), old, bounds);
    }

    /**
     * Remember the current bounds of the window and save them.
     *
     * @param preferences preferences to save to
     * @param window      window
     */
    public void save(Preferences preferences, Window window) {
        storeBounds(window);
        save(preferences);
    }

    @Override
    public void load(Preferences preferences) {
        final String stored = preferences.get(getPreferenceKey(), null);
        if (stored != null) {
            // Stored as "x,y,width,height", e.g. "10,20,800,600". A wrong number of parts or a
            // part that is not an int leaves the bounds as they were.
            final String[] parts = stored.split(",");
            if (parts.length == 4) {
                try {
                    bounds = new Rectangle(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                                           Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
                } catch (NumberFormatException e) {
                    // broken entry: no stored bounds
                }
            }
        }
    }

    @Override
    public void save(Preferences preferences) {
        // Without bounds an existing entry is left untouched, not removed.
        if (bounds != null) {
            preferences.put(getPreferenceKey(),
                            bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height);
        }
    }
}
