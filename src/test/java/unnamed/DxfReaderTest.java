/*
 * Feeds DxfReader two hand-built streams, one binary DXF and one zipped text DXF, and checks the
 * tags it returns.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class DxfReaderTest
{
    @Test
    void readsAllBytesOfABinaryChunk() throws Exception
    {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(FileHeaders.BINARY_DXF);
        out.write(new byte[]{0, 0, 'S', 'E', 'C', 'T', 'I', 'O', 'N', 0});
        out.write(new byte[]{0x36, 0x01, 3, 1, 2, 3});
        // The total stream length is passed in along with the stream.
        final DxfReader reader = new DxfReader(new ByteArrayInputStream(out.toByteArray()), out.size(), null, false);
        // The first read consumes the SECTION tag, whose value ends at the zero byte.
        reader.readTag();
        // The byte 3 before the payload is its length: the chunk read back is exactly 1, 2, 3,
        // which are the last bytes of the stream.
        assertArrayEquals(new byte[]{1, 2, 3}, reader.readTag().getBytes());
    }

    @Test
    void readsAZipEntryWithoutDxfExtension() throws Exception
    {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out))
        {
            // The entry is named with a .txt extension, yet its text must still be read as DXF.
            zip.putNextEntry(new ZipEntry("drawing.txt"));
            zip.write("  0\nSECTION\n  2\nENTITIES\n  0\nENDSEC\n  0\nEOF\n".getBytes(StandardCharsets.US_ASCII));
        }
        final DxfReader reader = new DxfReader(new ByteArrayInputStream(out.toByteArray()), out.size(), null, true);
        // The first tag read is the group 0 SECTION line.
        assertEquals("SECTION", reader.readTag().getString());
    }
}
