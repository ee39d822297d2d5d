/*
 * Checks the text outline written for shapes, one line per path segment with an M, L or Z command
 * and coordinates as doubles, both as a returned string and as bytes written to a stream.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ShapeSerializerTest {

    @Test
    void writesOneSegmentPerLine() {
        final String text = ShapeSerializer.serialize(new Line2D.Double(1, 2, 3, 4));
        // Lines end with the platform separator, hence %n in the expected text.
        assertEquals(String.format("M 1.0 2.0%nL 3.0 4.0%n"), text);
    }

    @Test
    void closesRectangles() {
        // \R splits on any line break, so the check holds with every platform separator.
        final String[] lines = ShapeSerializer.serialize(new Rectangle2D.Double(0, 0, 2, 1)).split("\\R");
        assertEquals("M 0.0 0.0", lines[0]);
        assertEquals("L 2.0 0.0", lines[1]);
        // Z is checked on the last line, however many L lines come before it.
        assertEquals("Z", lines[lines.length - 1]);
    }

    @Test
    void writeShapeWritesTheOutlineItReturns() throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final String text = ShapeSerializer.writeShape(out, new Line2D.Double(1, 2, 3, 4));
        assertEquals(String.format("M 1.0 2.0%nL 3.0 4.0%n"), text);
        // The stream holds the same text, decoded here as UTF-8.
        assertEquals(text, out.toString(StandardCharsets.UTF_8));
    }
}
