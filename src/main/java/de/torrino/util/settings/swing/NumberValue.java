package de.torrino.util.settings.swing;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.prefs.Preferences;

/**
 * A number setting with minimum, maximum and step, shown as a spinner.
 * A negative step shows a plain number field instead.
 *
 * @param <N> number type
 */
public abstract class NumberValue<N extends Number & Comparable<N>> extends SettingsBase implements PreferencesSetting
{
  private N value;
  private final N minimum;
  private final N maximum;
  private final N step;
  private final boolean applyImmediately;

  protected NumberValue(final String key, final String name,
                        final N defaultValue, final N minimum, final N maximum, final N step,
                        final boolean applyImmediately)
  {
    super(key, name);
    this.value = defaultValue;
    this.minimum = minimum;
    this.maximum = maximum;
    this.step = step;
    this.applyImmediately = applyImmediately;
  }

  /**
   * Convert any number to the number type of this setting.
   *
   * @param number number to convert
   * @return converted number
   */
  protected abstract N convert(Number number);

  public N getValue()
  {
    return value;
  }

  public N getMinimum()
  {
    return minimum;
  }

  public N getMaximum()
  {
    return maximum;
  }

  public N getStep()
  {
    return step;
  }

  /**
   * Set the value and inform the listeners of a change.
   *
   * @param number new value, converted to the number type of this setting
   */
  public void setValue(final Number number)
  {
    final N oldValue = value;
    // Minimum and maximum are not applied here; the value is stored as converted.
    value = convert(number);
    firePropertyChange(getName(), oldValue, value);
  }

  @Override
  public SettingComponent createSetting(final Locale locale)
  {
    return new SpinnerSetting(this, locale, applyImmediately);
  }

  @Override
  public void load(final Preferences pref)
  {
    final String stored = pref.get(getPreferenceKey(), null);
    if (stored != null)
    {
      try
      {
        // BigDecimal reads plain and exponent forms such as "0.1" or "1.0E10" exactly before
        // convert narrows them.
        setValue(new BigDecimal(stored));
      }
      catch (NumberFormatException e)
      {
        // a broken entry keeps the current value
      }
    }
  }

  @Override
  public void save(final Preferences pref)
  {
    // Written with toString, so a Double may be stored as "1.0E10", which load reads back.
    pref.put(getPreferenceKey(), value.toString());
  }
}
