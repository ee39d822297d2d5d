package de.torrino.ac.fonts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TtfFileTest
{
  @Test
  void italicBitOfOs2SelectionMeansItalic(@TempDir Path dir) throws Exception
  {
    // A TrueType file with only an "OS/2" table of 78 bytes whose fsSelection (byte 62) is 1, italic.
    ByteBuffer font = ByteBuffer.allocate(12 + 16 + 78);
    font.putInt(0x00010000).putShort((short) 1).put(new byte[6]);
    font.put("OS/2".getBytes("ascii")).putInt(0).putInt(28).putInt(78);
    font.putShort(28 + 62, (short) 1);
    File file = Files.write(dir.resolve("italic.ttf"), font.array()).toFile();
    assertTrue(new TtfFile(file).isItalic());
  }

  @Test
  void weightIsTheWeightClassOfOs2(@TempDir Path dir) throws Exception
  {
    // A TrueType file with only an "OS/2" table of 78 bytes whose usWeightClass (byte 4) is 700, bold.
    ByteBuffer font = ByteBuffer.allocate(12 + 16 + 78);
    font.putInt(0x00010000).putShort((short) 1).put(new byte[6]);
    font.put("OS/2".getBytes("ascii")).putInt(0).putInt(28).putInt(78);
    font.putShort(28 + 4, (short) 700);
    File file = Files.write(dir.resolve("bold.ttf"), font.array()).toFile();
    assertEquals(700, new TtfFile(file).getWeight());
  }
}
