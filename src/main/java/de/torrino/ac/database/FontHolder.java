package de.torrino.ac.database;

import de.torrino.ac.fonts.FontListener;

/**
 * Something that shows text in a text style and can lay that text out in fonts.
 */
public interface FontHolder {
  /**
   * Lays the text out in the fonts of its style.
   *
   * @param listener told about the fonts that are used
   * @return the laid out runs of text
   */
  TextRuns createFont(FontListener listener);

  /**
   * Returns the text with its formatting codes.
   */
  String getFormattedText();

  /**
   * Returns the text style.
   */
  TextStyleRecord getStyle();
}
