package de.torrino.util.settings.swing;

import java.util.Locale;

import unnamed.SettingBase;

/**
 * Factory of a {@link SettingComponent setting component}.
 *
 */
public interface SettingFactory extends SettingBase
{
  /**
   * Create a new setting component for the given locale.
   *
   * @param locale the locale to create the component for.
   * @return a new setting component.
   */
  SettingComponent createSetting(final Locale locale);
}
