package de.torrino.util.settings.swing;

/**
 * A setting holding the file name of a font, such as {@code simplex.shx}.
 *
 */
public class FontNameSetting extends TextValue
{
  public FontNameSetting(final String key, final String name, final String defaultFont)
  {
    // Plain text; the name is not checked against a font file here.
    super(key, name, defaultFont, 20);
  }
}
