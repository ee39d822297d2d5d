/*
 * Builds deflate-compressed line-break tables and checks that LineBreakData.load reads them. The
 * data is a four-byte magic, one version byte, the characters "test" ended by a zero char, and an
 * int 2 that matches the two entries after it. Each entry is an int code point followed by the
 * ordinal of a CharType as one byte.
 */
package de.torrino.ac.fonts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.Test;

class LineBreakDataTest
{
  private static byte[] deflate(String magic, int version) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Closing the DataOutputStream through try-with-resources finishes the DeflaterOutputStream;
    // without that, toByteArray would miss the end of the compressed data.
    try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(bytes))) {
      out.writeBytes(magic);
      out.writeByte(version);
      out.writeChars("test");
      out.writeChar(0);
      out.writeInt(2);
      out.writeInt(' ');
      out.writeByte(FontTypes.CharType.SP.ordinal());
      out.writeInt(0x6f22);
      out.writeByte(FontTypes.CharType.ID.ordinal());
    }
    return bytes.toByteArray();
  }

  @Test
  void loadsBreakClasses() throws IOException
  {
    LineBreakData data = new LineBreakData();
    data.load(new ByteArrayInputStream(deflate("LBDT", 0)));
    assertEquals(FontTypes.CharType.SP, data.getBreakClass(' '));
    assertEquals(FontTypes.CharType.ID, data.getBreakClass(0x6f22));
    // A code point with no entry gives null, not a default class.
    assertNull(data.getBreakClass('a'));
  }

  @Test
  void rejectsOtherDataAndVersions()
  {
    // A wrong magic and version 1 both fail with IOException, whereas "LBDT" with version 0 loads
    // in the test above.
    assertThrows(IOException.class, () -> new LineBreakData().load(new ByteArrayInputStream(deflate("LBDX", 0))));
    assertThrows(IOException.class, () -> new LineBreakData().load(new ByteArrayInputStream(deflate("LBDT", 1))));
  }
}
