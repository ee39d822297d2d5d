/*
 * Checks FontNames: toFontName drops the directory part of font file paths with either separator,
 * while the string "a\b" comes back whole; normalize also trims spaces and lowercases, and gives
 * null for null.
 */
package de.torrino.ac.fonts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class FontNamesTest
{
  @Test
  void stripsTheDirectoryOfFontFiles()
  {
    assertEquals("ROMANS.SHX", FontNames.toFontName("c:\\fonts\\ROMANS.SHX"));
    assertEquals("arial.ttf", FontNames.toFontName("/usr/share/fonts/arial.ttf"));
  }

  @Test
  void keepsOtherText()
  {
    assertEquals("a\\b", FontNames.toFontName("a\\b"));
  }

  @Test
  void normalizesToLowerCase()
  {
    // Surrounding spaces, the directory and the upper case all go, which leaves "romans.shx".
    assertEquals("romans.shx", FontNames.normalize(" c:/fonts/Romans.SHX "));
    assertNull(FontNames.normalize(null));
  }
}
