package de.torrino.util.settings.swing;

import java.util.Locale;

import javax.swing.JCheckBoxMenuItem;

/**
 * Base of a boolean setting which is shown as a check box.
 *
 */
public abstract class BooleanPreferenceBase extends SettingsBase
{
  private boolean value;

  /**
   * Constructor.
   *
   * @param key          preference key
   * @param name         resource base of the texts
   * @param allowNull    whether a missing value is allowed; a boolean value is never missing, so
   *                     this does not change the behaviour
   * @param defaultValue initial value
   */
  protected BooleanPreferenceBase(final String key, final String name, final boolean allowNull, final boolean defaultValue)
  {
    super(key, name);
    value = defaultValue;
  }

  public boolean getValue()
  {
    return value;
  }

  /**
   * Set the value and inform the listeners of a change.
   *
   * @param newValue new value
   */
  public void setValue(final boolean newValue)
  {
    final boolean oldValue = value;
    value = newValue;
    // Fires on every call, without comparing old and new value here.
    firePropertyChange(getName(), oldValue, newValue);
  }

  /**
   * Whether a change in the check box is written to this value at once, or only on apply.
   *
   * @return {@code false}: changes are written on apply
   */
  public boolean shouldApplyImmediately()
  {
    // Applies only to the setting component. The menu item from createMenuItem always writes at
    // once.
    return false;
  }

  @Override
  public SettingComponent createSetting(final Locale locale)
  {
    return new CheckBoxSetting(this, locale);
  }

  /**
   * Create a check box menu item which shows and changes this value at once.
   *
   * @param locale locale of the texts
   * @return menu item
   */
  public JCheckBoxMenuItem createMenuItem(final Locale locale)
  {
    final JCheckBoxMenuItem item = new JCheckBoxMenuItem(getLocalizedName(locale), value);
    // Writes at once, whatever shouldApplyImmediately returns.
    item.addActionListener(e -> setValue(item.isSelected()));
    // Reads the field, not the event. The listener is never removed, so every created item stays
    // registered as long as this setting exists.
    addPropertyListener(e -> item.setSelected(value));
    return item;
  }
}
