package de.torrino.ac.fonts;

import java.util.Locale;

/**
 * Helpers for the font names found in drawings.
 */
public final class FontNames
{
  /**
   * File name extensions of font files.
   */
  private static final String[] FONT_EXTENSIONS = { ".shx", ".ttf", ".ttc", ".pfb" };

  private FontNames()
  {
  }

  /**
   * Reduces a font file path to its file name, so "c:\fonts\romans.shx" gives "romans.shx".
   * Text that does not end with a font file extension is returned unchanged.
   */
  public static String toFontName(String value)
  {
    // The extension check ignores case, so "ROMANS.SHX" matches while the result keeps its
    // original case.
    String lower = value.toLowerCase(Locale.ROOT);
    for (String extension : FONT_EXTENSIONS) {
      if (lower.endsWith(extension)) {
        // The last separator of either kind wins: "a/b\c.ttf" gives "c.ttf". With no separator, -1
        // + 1 is 0, so the whole value is returned.
        return value.substring(Math.max(value.lastIndexOf('/'), value.lastIndexOf('\\')) + 1);
      }
    }
    return value;
  }

  /**
   * Returns the lower case file name of a font, or null for null.
   */
  public static String normalize(String name)
  {
    // Trimming first keeps trailing blanks from hiding the extension.
    return name == null ? null : toFontName(name.trim()).toLowerCase(Locale.ROOT);
  }
}
