package de.torrino.util.settings.swing;

import java.util.prefs.Preferences;

/**
 * The HTTP proxy settings: whether a proxy is used, its host and its port. They are applied to
 * the system properties {@code http.proxyHost} and {@code http.proxyPort}.
 *
 */
public class ProxySetting extends SettingsGroup
{
  private final BooleanPreference used;
  private final TextValue host;
  private final IntegerSetting port;

  public ProxySetting(final String key, final String name)
  {
    super(name, false);
    used = new BooleanPreference(key + "-USED", name + "-USED", false);
    host = new TextValue(key + "-HOST", name + "-HOST", "", 20);
    port = new IntegerSetting(key + "-PORT", name + "-PORT", 8080, 1, 65535);
    addItem(used);
    addItem(host);
    addItem(port);
    // Every property change reported to this group sets the system properties again at once.
    addPropertyListener(e -> applyToSystem());
  }

  @Override
  public void load(final Preferences pref)
  {
    super.load(pref);
    // Makes the system properties match the loaded values right after loading.
    applyToSystem();
  }

  /**
   * Set or clear the system's proxy properties from the current values.
   */
  private void applyToSystem()
  {
    // A proxy switched on with an empty host counts as no proxy, and both properties are cleared.
    if (used.getValue() && !host.getValue().isEmpty())
    {
      System.setProperty("http.proxyHost", host.getValue());
      System.setProperty("http.proxyPort", Integer.toString(port.getValue()));
    }
    else
    {
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
    }
  }
}
