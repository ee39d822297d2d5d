/*
 * Builds a minimal unifont byte stream in memory with one glyph, loads it into ShxFont and checks
 * that the glyph code is listed, that a format is set, and that compiling the font yields the
 * three blocks named after that glyph.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import de.torrino.cad.Drawing;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ShxFontTest {
    /** A unifont with one glyph 'A': pen down, then 8 units east. */
    private static byte[] unifont() {
        // The stream is the header, then the font entries, each written as code, byte count and
        // bytes.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(FileHeaders.UNIFONT_1_0);
        writeShort(out, 2);
        writeShort(out, 0);
        // 7 matches the seven bytes written on the next line.
        writeShort(out, 7);
        out.writeBytes(new byte[]{'T', 0, 8, 2, 0, 0, 0});
        writeShort(out, 'A');
        // 5 matches the five glyph bytes written on the next line.
        writeShort(out, 5);
        out.writeBytes(new byte[]{'A', 0, 0x01, (byte) 0x80, 0x00});
        return out.toByteArray();
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        // Low byte first, so 'A' (65) is written as 65, then 0.
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    @Test
    void unifontGlyphsAreRead() {
        final ShxFont font = new ShxFont("test", "test.shx");
        final byte[] data = unifont();
        // The array length is passed as the total size of the stream.
        font.loadWithProgress(new ByteArrayInputStream(data), null, data.length);
        assertTrue(font.getGlyphCodes().contains((int) 'A'));
        assertNotNull(font.getFormat());
    }

    @Test
    void compiledFontHasABlockPerGlyph() {
        final ShxFont font = new ShxFont("test", "test.shx");
        final byte[] data = unifont();
        font.loadWithProgress(new ByteArrayInputStream(data), null, data.length);
        final Drawing drawing = font.compileToFont(null);
        // Block names end in the glyph code as a decimal number, 65 for 'A'.
        assertNotNull(drawing.getBlock("SHAPE_" + (int) 'A'));
        assertNotNull(drawing.getBlock("HADV_" + (int) 'A'));
        assertNotNull(drawing.getBlock("BBOX_" + (int) 'A'));
    }
}
