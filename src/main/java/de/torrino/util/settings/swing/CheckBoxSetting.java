package de.torrino.util.settings.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Represents a check box that displays and lets modify a boolean value.
 *
 */
class CheckBoxSetting extends SettingItem implements PropertyChangeListener
{
  private final BooleanPreferenceBase value;
  private final JCheckBox checkBox;

  public CheckBoxSetting(final BooleanPreferenceBase value, final Locale locale)
  {
    super(value, locale);
    this.value = value;
    // Starts from the current value. The text is null because the name is shown by the separate
    // label.
    checkBox = new JCheckBox((String) null, value.getValue());
    // Only then is every change written straight to the value; otherwise only apply writes it.
    if (value.shouldApplyImmediately())
    {
      checkBox.addChangeListener(e -> apply());
    }
    // Removed again in dispose.
    value.addPropertyListener(this);
  }

  /**
   * The actual component that has to be placed.
   *
   * @return the check box
   */
  @Override
  public JComponent getComponent()
  {
    return checkBox;
  }

  /**
   * Applies values from the component to the underlying preference.
   */
  @Override
  public void apply()
  {
    value.setValue(checkBox.isSelected());
  }

  @Override
  public void propertyChange(final PropertyChangeEvent evt)
  {
    // The unboxing cast fails on a null new value.
    final boolean selected = (Boolean) evt.getNewValue();
    if (selected != checkBox.isSelected())
    {
      checkBox.setSelected(selected);
    }
  }

  @Override
  public void dispose()
  {
    value.removePropertyListener(this);
  }
}
