/*
 * A long-valued number setting whose single constructor leaves the apply flag false; convert
 * narrows any number given to setValue to a long.
 */
package de.torrino.util.settings.swing;

/**
 * A long setting.
 *
 */
public class LongSetting extends NumberValue<Long>
{
  public LongSetting(final String key, final String name, final long defaultValue, final long minimum, final long maximum, final long step)
  {
    super(key, name, defaultValue, minimum, maximum, step, false);
  }

  @Override
  protected Long convert(final Number number)
  {
    return number.longValue();
  }
}
