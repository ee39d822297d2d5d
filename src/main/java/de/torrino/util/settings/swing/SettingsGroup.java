/*
 * Persists a group by loading or saving each contained setting in turn. A tabbed group also keeps
 * its selected tab index under the key plus "-TABIDX", for example "view-TABIDX". On load, a
 * missing index keeps the current one.
 */
package de.torrino.util.settings.swing;

import java.util.prefs.Preferences;

/**
 * A subgroup of settings.
 *
 */
public class SettingsGroup
  extends SettingsList<PreferencesSetting> implements PreferencesSetting
{
  public SettingsGroup(final String key, final boolean tabbed)
  {
    super(key, tabbed);
  }

  public SettingsGroup(
    final String key, final boolean tabbed,
    final PreferencesSetting... contents)
  {
    super(key, tabbed, contents);
  }

  @Override
  public void load(final Preferences pref)
  {
    for (final PreferencesSetting item : items)
    {
      item.load(pref);
    }
    if (tabbed)
    {
      setTabIndex(pref.getInt(key + "-TABIDX", getTabIndex(  )));
    }
  }

  @Override
  public void save(final Preferences pref)
  {
    for (final PreferencesSetting item : items)
    {
      item.save(pref);
    }
    if (tabbed)
    {
      pref.putInt(key + "-TABIDX", getTabIndex(  ));
    }
  }
}
