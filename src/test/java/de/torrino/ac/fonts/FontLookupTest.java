/*
 * Exercises font lookup through Drawing.findFont: "txt" resolving to a DvftFont, substitution of
 * unknown names, SHX files found in local or remote directories named in LoaderSettings, and
 * TrueType outlines. It also covers glyph choice in CombinedFont and the load errors of DvftFont
 * and ShxFont. Each lookup runs on a drawing loaded from a tiny DXF, so from test to test only the
 * settings change. smallShxFont builds an SHX font in memory whose only glyph, "A", has bounds
 * (0,0) to (1,1) at size 1.
 */
package de.torrino.ac.fonts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import de.torrino.ac.database.ByteEncoding;
import de.torrino.cad.Drawing;
import de.torrino.cad.DrawingOptions;
import de.torrino.cad.LoaderSettings;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import unnamed.Bounds3DBuilder;
import unnamed.ShxFont;

class FontLookupTest
{
  /**
   * A header with $ACADVER and an empty ENTITIES section, just enough for Drawing to load.
   */
  private static Drawing emptyDrawing(LoaderSettings settings) throws Exception
  {
    final String dxf = "0\nSECTION\n2\nHEADER\n9\n$ACADVER\n1\nAC1015\n0\nENDSEC\n0\nSECTION\n2\nENTITIES\n0\nENDSEC\n0\nEOF\n";
    return new Drawing(new ByteArrayInputStream(dxf.getBytes(StandardCharsets.US_ASCII)), null, null, settings);
  }

  /** A standard 1.0 SHX font with above 2 whose "A" draws up 2 and right 2 with the pen down. */
  private static byte[] smallShxFont()
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The header line ends in CR LF and a 0x1A byte; after it, every 16-bit value is written low
    // byte first by writeShort.
    out.writeBytes("AutoCAD-86 shapes 1.0\r\n\u001a".getBytes(StandardCharsets.ISO_8859_1));
    byte[] description = "test\0".getBytes(StandardCharsets.ISO_8859_1);
    byte[] shapeA = { 'A', 0, 1, 0x24, 0x20, 0 };
    writeShort(out, 0);
    writeShort(out, 'A');
    writeShort(out, 2);
    writeShort(out, 0);
    // This length equals the description plus the four bytes written after it.
    writeShort(out, description.length + 4);
    writeShort(out, 'A');
    // This length equals the shape bytes written last.
    writeShort(out, shapeA.length);
    out.writeBytes(description);
    out.writeBytes(new byte[] { 2, 0, 0, 0 });
    out.writeBytes(shapeA);
    return out.toByteArray();
  }

  private static void writeShort(ByteArrayOutputStream out, int value)
  {
    // The low byte goes first, then the high byte; out.write keeps only the low eight bits, so
    // values up to 0xFFFF keep every bit.
    out.write(value & 0xff);
    out.write(value >> 8);
  }

  @Test
  void defaultTextFontLoadsWithAnOutlineForA() throws Exception
  {
    // With the default settings, "txt" is served by a DvftFont.
    CadFont font = emptyDrawing(LoaderSettings.DEFAULT_INSTANCE).findFont("txt", null);
    assertInstanceOf(DvftFont.class, font);
    float[][][] outline = font.getGlyph('A', 1.0).getOutlinePoints(false);
    assertTrue(outline.length > 0 && outline[0].length > 1);
    // For "A1" at height 2.0, the top of the text bounds lands on 2.0.
    Bounds3DBuilder shape = font.getTextShape("A1", 2.0, 1.0, 1.0, 0.0, false);
    assertEquals(2.0, shape.getMax().getY(), 1e-6);
  }

  @Test
  void missingFontIsSubstitutedByTheDefaultFont() throws Exception
  {
    // An unknown name gives a SubstitutedFont that reports the default file name "TXT" and still
    // has an "A".
    CadFont font = emptyDrawing(LoaderSettings.DEFAULT_INSTANCE).findFont("nosuchfont.shx", null);
    assertInstanceOf(SubstitutedFont.class, font);
    assertEquals("TXT", font.getFileName());
    assertTrue(font.hasGlyph('A'));
  }

  @Test
  void shxFontIsFoundInAFontDirectoryOfTheSettings(@TempDir Path dir) throws Exception
  {
    Files.write(dir.resolve("tiny.shx"), smallShxFont());
    // The temporary directory goes into the first list of directories, the one searched for local
    // fonts; there is no cache file, and the default fonts are txt.shx and arial.ttf.
    LoaderSettings settings = new LoaderSettings(DrawingOptions.ReadMode.ReadForViewing, ByteEncoding.FALLBACK,
        List.of(dir.toString()), Collections.emptyList(), (File) null, "txt.shx", "arial.ttf", Collections.emptyMap());
    CadFont font = emptyDrawing(settings).findFont("tiny.shx", null);
    assertInstanceOf(ShxFont.class, font);
    Rectangle2D bounds = font.getGlyph('A', 1.0).getShape(false).getBounds2D();
    // The "A" strokes are 2 units long and the font's above value is 2, so size 1 scales them by
    // 1/2, which gives a 1 by 1 box.
    assertEquals(new Rectangle2D.Double(0, 0, 1, 1), bounds);
  }

  @Test
  void shxFontIsFoundWhateverTheCaseOfItsFileName(@TempDir Path dir) throws Exception
  {
    // The file is stored in mixed case but requested in upper case at 307, so the lookup must
    // ignore case.
    Files.write(dir.resolve("TinyFont.shx"), smallShxFont());
    LoaderSettings settings = new LoaderSettings(DrawingOptions.ReadMode.ReadForViewing, ByteEncoding.FALLBACK,
        List.of(dir.toString()), Collections.emptyList(), (File) null, "txt.shx", "arial.ttf", Collections.emptyMap());
    assertInstanceOf(ShxFont.class, emptyDrawing(settings).findFont("TINYFONT.SHX", null));
  }

  @Test
  void styleFontFromARemoteDirectoryReplacesTheFallbackAndIsCached(@TempDir Path dir) throws Exception
  {
    Path remote = Files.createDirectory(dir.resolve("remote"));
    Files.write(remote.resolve("remoteonly.shx"), smallShxFont());
    // Only the remote list names the directory and a cache directory is given, so the font can be
    // found only by fetching it.
    LoaderSettings settings = new LoaderSettings(DrawingOptions.ReadMode.ReadForViewing, ByteEncoding.FALLBACK,
        Collections.emptyList(), List.of(remote.toString()), dir.resolve("cache").toFile(), "txt.shx", "arial.ttf",
        Collections.emptyMap());
    // The STYLE table names remoteonly.shx, so loading this drawing is what brings the remote font
    // in.
    String dxf = String.join("\n", "0", "SECTION", "2", "HEADER", "9", "$ACADVER", "1", "AC1009", "0", "ENDSEC",
        "0", "SECTION", "2", "TABLES", "0", "TABLE", "2", "STYLE", "70", "1",
        "0", "STYLE", "2", "REMOTE", "70", "0", "40", "0.0", "41", "1.0", "3", "remoteonly.shx", "4", "",
        "0", "ENDTAB", "0", "ENDSEC", "0", "EOF", "");
    Drawing drawing = new Drawing(new ByteArrayInputStream(dxf.getBytes(StandardCharsets.US_ASCII)), null, null, settings);
    // Waits for the style fonts, until a deadline ten seconds from now; the assertions below need
    // the loaded font to have replaced the fallback.
    drawing.awaitStyleFonts(System.currentTimeMillis() + 10000);
    assertInstanceOf(ShxFont.class, drawing.findFont("remoteonly.shx", null));
    // The fetched file is kept in the cache directory under its own name.
    assertTrue(Files.exists(dir.resolve("cache").resolve("remoteonly.shx")));
  }

  @Test
  void trueTypeRequestGivesOutlines() throws Exception
  {
    CadFont font = emptyDrawing(LoaderSettings.DEFAULT_INSTANCE).findFont("arial.ttf", null);
    // A .ttf request gives a TTF font whose "A" has a non-empty outline.
    assertEquals(CadFont.FontType.TTF, font.getType());
    assertFalse(font.getGlyph('A', 1.0).getShape(false).getBounds2D().isEmpty());
  }

  @Test
  void combinedFontTakesMissingGlyphsFromTheBigFont() throws Exception
  {
    Drawing drawing = emptyDrawing(LoaderSettings.DEFAULT_INSTANCE);
    CadFont text = drawing.findFont("txt", null);
    ShxFont big = new ShxFont("tiny", "tiny.shx");
    big.load(new ByteArrayInputStream(smallShxFont()));
    // "A" exists in both fonts yet comes out with the big font's 1 by 1 bounds, while "1", which
    // the big font lacks, keeps the text font's shape.
    CadFont combined = new CombinedFont(text, big);
    assertEquals(new Rectangle2D.Double(0, 0, 1, 1), combined.getGlyph('A', 1.0).getShape(false).getBounds2D());
    assertEquals(text.getGlyph('1', 1.0).getShape(false).getBounds2D(), combined.getGlyph('1', 1.0).getShape(false).getBounds2D());
  }

  @Test
  void fontWithoutFallbackCharactersDrawsACrossedBoxCentredWhenVertical() throws Exception
  {
    // DataOutputStream writes these values big-endian; what is checked is the box that
    // getFallbackGlyph draws for this font.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeBytes("DVFt");
    out.writeFloat(1f);
    out.writeFloat(1f);
    out.writeShort(1);
    out.writeShort('B');
    out.writeFloat(1f);
    out.writeFloat(-1.5f);
    out.writeFloat(Float.NaN);
    out.writeShort(1);
    out.writeShort(2);
    out.writeFloat(0f);
    out.writeFloat(0f);
    out.writeFloat(1f);
    out.writeFloat(1f);
    DvftFont font = new DvftFont("one", "one", new ByteArrayInputStream(bytes.toByteArray()));
    Glyph box = font.getFallbackGlyph(1.0);
    // Upright, the box starts at x 0 and is 0.8 wide at size 1.
    Rectangle2D upright = box.getShape(false).getBounds2D();
    assertEquals(0.0, upright.getX(), 1e-6);
    assertEquals(0.8, upright.getWidth(), 1e-6);
    // Vertical, the box is shifted left by half its width, to x -0.4, so it is centred on x 0; its
    // bottom drops to -0.8 * 10 / 6, about -1.333.
    Rectangle2D vertical = box.getShape(true).getBounds2D();
    assertEquals(-0.4, vertical.getX(), 1e-6);
    assertEquals(-0.8 * 10 / 6, vertical.getY(), 1e-6);
  }

  @Test
  void wrongMagicIsNoFontFile()
  {
    // "DVFX" is not the "DVFt" magic, so loading fails at once with this message.
    IOException e = assertThrows(IOException.class,
        () -> new DvftFont("bad", "bad", new ByteArrayInputStream("DVFX\0\0\0\0".getBytes(StandardCharsets.ISO_8859_1))));
    assertEquals("No font file!", e.getMessage());
  }

  @Test
  void truncatedDvftDataEndsEarly()
  {
    // Mirrors the first writes of the previous stream, with "A" in place of "B", then stops, so
    // the next read runs past the end.
    byte[] data = { 'D', 'V', 'F', 't', 0x3f, (byte) 0x80, 0, 0, 0x3f, (byte) 0x80, 0, 0, 0, 1, 0, 'A' };
    assertThrows(EOFException.class, () -> new DvftFont("cut", "cut", new ByteArrayInputStream(data)));
  }

  @Test
  void unknownShxHeaderIsRejected()
  {
    // The version in the header line is not a known one, so load rejects the file before reading
    // any shapes.
    byte[] data = "AutoCAD-86 shapes 9.9\r\n\u001a\0\0\0\0".getBytes(StandardCharsets.ISO_8859_1);
    IOException e = assertThrows(IOException.class, () -> new ShxFont("x", "x.shx").load(new ByteArrayInputStream(data)));
    assertEquals("Cannot determine SHX file version", e.getMessage());
  }
}
