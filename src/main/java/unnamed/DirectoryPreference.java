/*
 * Keeps a directory in memory and stores its path as a string under the preference key; load goes
 * through setFile, so listeners also hear of a loaded directory.
 */
package unnamed;

import java.io.File;
import java.util.prefs.Preferences;

/**
 * The directory a file dialog last showed, stored in the preferences.
 */
public class DirectoryPreference extends SimpleSetting implements FileSetting {
    /**
     * Null until set or loaded; save writes nothing while null.
     */
    private File directory;

    /**
     * Constructor.
     *
     * @param key preference key
     */
    public DirectoryPreference(String key) {
        // The same key serves as setting name and preference key.
        super(key, key);
    }

    @Override
    public File getFile() {
        return directory;
    }

    @Override
    public void setFile(File file) {
        final File old = directory;
        directory = file;
        firePropertyChange(getName(), old, file);
    }

    @Override
    public void load(Preferences preferences) {
        final String path = preferences.get(getPreferenceKey(), null);
        // A missing key leaves the current directory and fires no event.
        if (path != null) {
            setFile(new File(path));
        }
    }

    @Override
    public void save(Preferences preferences) {
        if (directory != null) {
            preferences.put(getPreferenceKey(), directory.getPath());
        }
    }
}
