/*
 * Persists a boolean setting under its preference key. Load reads the stored value and keeps the
 * current value when the key is absent, and save writes the current value back.
 */
package de.torrino.util.settings.swing;

import java.util.prefs.Preferences;

import unnamed.BooleanProperty;

/**
 * A boolean setting which can be loaded from and saved to preferences.
 *
 */
public class BooleanPreference extends BooleanPreferenceBase implements BooleanProperty, PreferencesSetting
{
  public BooleanPreference(final String key, final String cName, final boolean change)
  {
    // Delegates with the null-allowing flag set to false.
    this(key, cName, false, change);
  }

  public BooleanPreference(final String key, final String cName, final boolean cAllowNull, final boolean change)
  {
    super(key, cName, cAllowNull, change);
  }

  @Override
  public void load(final Preferences pref)
  {
    setValue(pref.getBoolean(getPreferenceKey(), getValue()));
  }

  @Override
  public void save(final Preferences pref)
  {
    pref.putBoolean(getPreferenceKey(), getValue());
  }
}
