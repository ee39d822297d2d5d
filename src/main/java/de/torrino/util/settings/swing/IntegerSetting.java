/*
 * An int-valued number setting whose constructors chain down to the full one. With no bounds it
 * takes the whole int range, with no step it takes 1, and with no flag it takes false.
 */
package de.torrino.util.settings.swing;

/**
 * An integer setting.
 *
 */
public class IntegerSetting extends NumberValue<Integer>
{
  public IntegerSetting(final String key, final String name, final int defaultValue)
  {
    this(key, name, defaultValue, Integer.MIN_VALUE, Integer.MAX_VALUE);
  }

  public IntegerSetting(final String key, final String name, final int defaultValue, final int minimum, final int maximum)
  {
    this(key, name, defaultValue, minimum, maximum, 1);
  }

  public IntegerSetting(final String key, final String name, final int defaultValue, final int minimum, final int maximum, final int step)
  {
    this(key, name, defaultValue, minimum, maximum, step, false);
  }

  public IntegerSetting(final String key, final String name, final int defaultValue, final int minimum, final int maximum, final int step,
                        final boolean applyImmediately)
  {
    super(key, name, defaultValue, minimum, maximum, step, applyImmediately);
  }

  @Override
  protected Integer convert(final Number number)
  {
    // intValue drops any fraction, so a stored 1.9 becomes 1. A stored BigDecimal too large for an
    // int keeps only its low 32 bits.
    return number.intValue();
  }
}
