/*
 * Combines the simple setting base with the factory contract for settings in this package.
 */
package de.torrino.util.settings.swing;

import unnamed.SimpleSetting;

/**
 * Internal class.
 *
 */

abstract class SettingsBase extends SimpleSetting implements SettingFactory

{
  protected SettingsBase(final String key, final String name)
  {
    super(key, name);
  }
}
