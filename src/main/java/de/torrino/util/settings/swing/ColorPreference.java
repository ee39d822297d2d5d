/*
 * Persists a color as its packed RGB int under the preference key. A null color removes the key on
 * save, so a later load falls back to the current color.
 */
package de.torrino.util.settings.swing;

import java.awt.Color;
import java.util.prefs.Preferences;

/**
 * Represents a color setting.
 *
 */
public class ColorPreference extends ColorValue implements PreferencesSetting
{
  public ColorPreference(final String key, final String cName, final Color defValue)
  {
    this(key, cName, defValue, false);
  }

  public ColorPreference(final String key, final String cName, final Color defColor, final boolean allowNull)
  {
    super(key, cName, allowNull, defColor);
  }

  @Override
  public void load(Preferences pref)
  {
    // new Color(int) yields an opaque color, so alpha is not restored. With no stored key and a
    // null color, the default 0 loads as black.
    setColor(new Color(pref.getInt(getPreferenceKey(), color == null ? 0 : color.getRGB())));
  }

  @Override
  public void save(Preferences pref)
  {
    if (color == null)
    {
      pref.remove(getPreferenceKey());
    }
    else
    {
      pref.putInt(getPreferenceKey(), color.getRGB());
    }
  }
}
