package de.torrino.util.settings.swing;

import java.util.Locale;
import java.util.prefs.Preferences;

/**
 * A text setting, shown as a text field.
 *
 */
public class TextValue extends SettingsBase implements PreferencesSetting
{
  private String value;
  /**
   * Only the width of the field; nothing here limits the length of the value.
   */
  private final int columns;

  public TextValue(final String key, final String name, final String defaultValue, final int columns)
  {
    super(key, name);
    this.value = defaultValue;
    this.columns = columns;
  }

  public String getValue()
  {
    return value;
  }

  /**
   * Get the width of the text field in columns.
   *
   * @return number of columns
   */
  public int getColumns()
  {
    return columns;
  }

  /**
   * Set the value and inform the listeners of a change.
   *
   * @param newValue new text
   */
  public void setValue(final String newValue)
  {
    final String oldValue = value;
    value = newValue;
    firePropertyChange(getName(), oldValue, newValue);
  }

  @Override
  public SettingComponent createSetting(final Locale locale)
  {
    return new TextSetting(this, false, locale);
  }

  @Override
  public void load(final Preferences pref)
  {
    // The current value is the fallback when nothing is stored under the key.
    setValue(pref.get(getPreferenceKey(), value));
  }

  @Override
  public void save(final Preferences pref)
  {
    // Preferences.put throws NullPointerException for a null value.
    pref.put(getPreferenceKey(), value);
  }
}
