package de.torrino.util.settings.swing;

import java.io.File;
import java.util.Locale;
import java.util.prefs.Preferences;

/**
 * A setting holding a directory, shown with a button to browse for it.
 *
 */
public class FileValue extends SettingsBase implements PreferencesSetting
{
  private File value;

  public FileValue(final String key, final String name, final File defaultValue)
  {
    super(key, name);
    this.value = defaultValue;
  }

  public File getValue()
  {
    return value;
  }

  /**
   * Set the value and inform the listeners of a change.
   *
   * @param newValue new file
   */
  public void setValue(final File newValue)
  {
    final File oldValue = value;
    value = newValue;
    firePropertyChange(getName(), oldValue, newValue);
  }

  @Override
  public SettingComponent createSetting(final Locale locale)
  {
    return new FileSetting(this, locale);
  }

  @Override
  public void load(final Preferences pref)
  {
    final String path = pref.get(getPreferenceKey(), null);
    // A missing entry keeps the current value.
    if (path != null)
    {
      setValue(new File(path));
    }
  }

  @Override
  public void save(final Preferences pref)
  {
    if (value == null)
    {
      // Removing the entry lets a later load keep the default instead of reading a path.
      pref.remove(getPreferenceKey());
    }
    else
    {
      // The path is stored as given, so a relative path stays relative.
      pref.put(getPreferenceKey(), value.getPath());
    }
  }
}
