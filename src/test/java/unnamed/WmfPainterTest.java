/*
 * Builds a small Windows metafile byte by byte, reads it into WmfData and paints it with
 * WmfPainter, checking header values, the record count, the painted pixels and the rejection of
 * data without a header.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

/**
 * Reads small Windows metafiles and paints them.
 */
class WmfPainterTest {

    /** A placeable metafile of 100 x 100 units at 96 units per inch: a red square without outline. */
    private static byte[] redSquare() {
        // Metafile fields are little-endian; 200 bytes is room enough, and only the bytes up to
        // the final position are returned.
        final ByteBuffer b = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x9AC6CDD7).putShort((short) 0);
        // The bounds run from (0,0) to (100,100), which gives the width and height of 100 read
        // back.
        b.putShort((short) 0).putShort((short) 0).putShort((short) 100).putShort((short) 100);
        // With 96 units per inch the test expects a scale of 1.
        b.putShort((short) 96).putInt(0).putShort((short) 0);
        // metafile header: type, header words, version, size, objects, max record, members
        b.putShort((short) 1).putShort((short) 9).putShort((short) 0x300).putInt(0).putShort((short) 2).putInt(0).putShort((short) 0);
        // solid red brush, selected
        b.putInt(7).putShort((short) 0x02FC).putShort((short) 0).putInt(0x0000FF).putShort((short) 0);
        // Each record starts with its size in 16-bit words: 4 counts the two words of the size,
        // the function word and one parameter.
        b.putInt(4).putShort((short) 0x012D).putShort((short) 0);
        // null pen, selected
        b.putInt(8).putShort((short) 0x02FA).putShort((short) 5).putShort((short) 0).putShort((short) 0).putInt(0);
        // Selects object 1, the pen created second; object 0 is the brush.
        b.putInt(4).putShort((short) 0x012D).putShort((short) 1);
        // rectangle: bottom, right, top, left
        b.putInt(7).putShort((short) 0x041B).putShort((short) 50).putShort((short) 50).putShort((short) 0).putShort((short) 0);
        // A three-word record with function 0 ends the record list.
        b.putInt(3).putShort((short) 0);
        final byte[] bytes = new byte[b.position()];
        // flip sets the limit to the written length, so get copies exactly those bytes.
        b.flip().get(bytes);
        return bytes;
    }

    private static WmfData read(byte[] bytes) throws IOException {
        final WmfData wmf = new WmfData();
        wmf.read(new DataInputStream(new ByteArrayInputStream(bytes)));
        return wmf;
    }

    @Test
    void readsThePlaceableHeader() throws IOException {
        final WmfData wmf = read(redSquare());
        assertEquals(100f, wmf.getWidth());
        assertEquals(100f, wmf.getHeight());
        assertEquals(1f, wmf.getScale());
        // Six records are written, but the closing record is not counted: two creates, two selects
        // and the rectangle make five.
        assertEquals(5, wmf.getRecords().size());
    }

    @Test
    void paintsTheFilledRectangle() throws IOException {
        final BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 100, 100);
        // The rectangle covers 0 to 50 in both directions.
        new WmfPainter(read(redSquare()), 0, 0, 1).paint(g);
        g.dispose();
        // (25,25) lies inside the rectangle and turns red; with a null pen no outline is drawn.
        assertEquals(Color.red.getRGB(), image.getRGB(25, 25));
        // (75,75) lies outside it and keeps the white background.
        assertEquals(Color.white.getRGB(), image.getRGB(75, 75));
    }

    @Test
    void rejectsDataWithoutMetafileHeader() {
        // Bytes with no metafile header make read throw IOException.
        assertThrows(IOException.class, () -> read(new byte[40]));
    }
}
