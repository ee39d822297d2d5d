/*
 * A double-valued number setting: both constructors pass their bounds and step to NumberValue, and
 * convert turns any number given to setValue into a double. This includes a BigDecimal read from
 * the preferences.
 */
package de.torrino.util.settings.swing;

/**
 * A double setting.
 *
 */
public class DoubleSetting extends NumberValue<Double>
{
  public DoubleSetting(final String key, final String name, final double defaultValue, final double minimum, final double maximum, final double step)
  {
    // Without the flag, applyImmediately is false.
    this(key, name, defaultValue, minimum, maximum, step, false);
  }

  public DoubleSetting(final String key, final String name, final double defaultValue, final double minimum, final double maximum, final double step,
                       final boolean applyImmediately)
  {
    super(key, name, defaultValue, minimum, maximum, step, applyImmediately);
  }

  @Override
  protected Double convert(final Number number)
  {
    // doubleValue may round a long or BigDecimal to the nearest double.
    return number.doubleValue();
  }
}
