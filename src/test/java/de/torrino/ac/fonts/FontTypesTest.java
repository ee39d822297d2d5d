package de.torrino.ac.fonts;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class FontTypesTest
{
  @Test
  void decodesBytesThroughTheDefaultCodePage()
  {
    // Under the default code page, 0x80 becomes the euro sign and 0xE4 becomes "ä".
    byte[] data = { 'A', (byte) 0x80, (byte) 0xE4 };
    assertEquals("A\u20ac\u00e4", FontTypes.decode(data, FontTypes.DEFAULT_ENCODING));
    assertEquals('\u20ac', FontTypes.decodeChar((byte) 0x80, FontTypes.TABLE));
  }

  @Test
  void decodesUtf16AndBigFontText()
  {
    byte[] utf16 = "\u4e2d".getBytes(StandardCharsets.UTF_16LE);
    assertEquals("\u4e2d", FontTypes.decode(utf16, 0, utf16.length, FontTypes.UNICODE));
    // A lead byte alone stands for no character.
    assertEquals('\uffff', FontTypes.decodeChar((byte) 0x82, FontTypes.BIGFONT_ENCODING));
  }

  @Test
  void tableEncodingMapsOnlyItsCodes()
  {
    FontTypes.TableEncoding table = new FontTypes.TableEncoding("test", new char[] { 'x', 'y' });
    assertEquals('y', FontTypes.decodeChar((byte) 1, table));
    assertEquals('\uffff', FontTypes.decodeChar((byte) 2, table));
    // decode puts '?' for byte 5, which is outside the table, and encode writes '?' for 'z', which
    // has no byte.
    assertEquals("xy?", table.decode(new byte[] { 0, 1, 5 }, 0, 3));
    assertArrayEquals(new byte[] { 1, 0, '?' }, table.encode("yxz"));
    // A table with no entries counts as empty.
    assertTrue(new FontTypes.TableEncoding("empty", new char[0]).isEmpty());
  }

  @Test
  void encodesLatin1()
  {
    assertArrayEquals(new byte[] { 'a', (byte) 0xFC }, FontTypes.Latin1.encode("a\u00fc"));
  }

  @Test
  void classifiesLineBreakTypes()
  {
    assertEquals(FontTypes.CharType.SP, FontTypes.classify(' '));
    assertEquals(FontTypes.CharType.ID, FontTypes.classify('\u6f22'));
    assertEquals(FontTypes.CharType.OP, FontTypes.classify('+'));
    // A plain Latin letter falls into XX, unlike space (SP), the ideograph (ID) and '+' (OP).
    assertEquals(FontTypes.CharType.XX, FontTypes.classify('a'));
  }
}
