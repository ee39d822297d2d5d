package de.torrino.util.settings.swing;

import unnamed.Persistable;

/**
 * A setting that can be loaded and saved from {@link java.util.prefs.Preferences}.
 *
 */
public interface PreferencesSetting
  extends Persistable, SettingFactory
{
  // no additional methods
}
