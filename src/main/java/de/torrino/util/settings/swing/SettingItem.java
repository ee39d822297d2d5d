/*
 * Supplies the localized name, tooltip and label shared by setting controls. All three are looked
 * up once, at construction, from a resource key plus fixed suffixes.
 */
package de.torrino.util.settings.swing;

import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;

import de.torrino.i18n.Messages;
import unnamed.ResourceLookup;

/**
 * Base class for {@link SettingComponent setting components}.
 *
 */
abstract class SettingItem implements SettingComponent
{
  private final String name; // NON-NLS
  private final String tooltip; // NON-NLS
  private final String description; // NON-NLS

  static
  {
    // Registers the bundle when the class is first initialized, before any constructor runs its
    // lookups.
    Messages.addResourceBundle("de.torrino.util.settings.swing.SettingsResourceBundle"); // NON-NLS
  }

  protected SettingItem(final String key, final Locale locale)
  {
    // For example, key "font" reads "font-NAME[ACTION]", "font-TTT[ACTION]" and
    // "font-DESCR[ACTION]".
    name = ResourceLookup.getString(key + "-NAME[ACTION]", locale); // NON-NLS
    tooltip = ResourceLookup.getString(key + "-TTT[ACTION]", locale); // NON-NLS
    description = ResourceLookup.getString(key + "-DESCR[ACTION]", locale); // NON-NLS
  }

  /**
   * Constructs a new setting component.
   *
   * @param setting base setting to use
   * @param locale current locale
   */
  protected SettingItem(final SettingsBase setting, final Locale locale)
  {
    this(setting.getResourceBase(), locale);
  }

  public String getName()
  {
    return name;
  }

  public static String formatValueName(final String name)
  {
    if (name == null)
    {
      return null;
    }
    // Picks the format by whether the name's last character appears in the "valueNamePunctuation"
    // message. Both formats receive the full name and the name without its last character. The
    // name must be non-empty, since charAt(length - 1) is read.
    final boolean isQuestion = Messages.getString("valueNamePunctuation") // NON-NLS
      .indexOf(name.charAt(name.length() - 1)) >= 0;
    return Messages.format(
      isQuestion ? "valueNameFormatPunctuation" : "valueNameFormat", // NON-NLS
      name, name.substring(0, name.length() - 1));
  }

  @Override
  public JComponent getLabel()
  {
    // With no resource name there is no label, so a panel spans the component across both columns.
    if (name == null)
    {
      return null;
    }
    return new JLabel(formatValueName(name));
  }

  @Override
  public String getBorderTitle()
  {
    return null;
  }

  @Override
  public String getTooltip()
  {
    return tooltip;
  }
}
