package de.torrino.util.settings.swing;

import java.util.ListResourceBundle;

/**
 * The resource bundle of the setting components.
 *
 * @noinspection HardCodedStringLiteral
 */
public class SettingsResourceBundle extends ListResourceBundle
{
  /**
   * btAddPath and btRemovePath are the ids that PathListSetting passes to LocalizedButton; the
   * keys here append -NAME[ACTION] to them.
   */
  static final Object[][] contents = {
    // a value name ending with one of these characters is shown as it is
    {"valueNamePunctuation", "?:!"},
    {"valueNameFormat", "%0:"},
    {"valueNameFormatPunctuation", "%0"},
    {"Ok-NAME[ACTION]", "Ok"},
    {"Cancel-NAME[ACTION]", "Cancel"},
    {"btChangeColor-NAME[ACTION]", "Change..."},
    {"btChangeColor-TTT[ACTION]", "Select another color"},
    {"btAddPath-NAME[ACTION]", "Add..."},
    {"btRemovePath-NAME[ACTION]", "Remove"},
    {"mbLookAndFeel-NAME[ACTION]", "Look and Feel"},
  };

  @Override
  protected Object[][] getContents()
  {
    return contents;
  }
}
