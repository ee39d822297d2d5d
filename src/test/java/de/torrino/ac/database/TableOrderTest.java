/*
 * Reads a DXF text whose DIMSTYLE table comes before its STYLE table, and checks that the
 * dimension style still links to the text style read later.
 */
package de.torrino.ac.database;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;
import org.junit.jupiter.api.Test;
import unnamed.ObjectTag;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class TableOrderTest {
    @Test
    void dimStyleReadBeforeStyleTableFindsItsTextStyle() throws Exception {
        // The DIMSTYLE record has handle 27 in group 105 and names no text style; the STYLE record
        // Standard has handle 11.
        final String[] groups = {
                "0", "SECTION", "2", "HEADER", "9", "$ACADVER", "1", "AC1015", "0", "ENDSEC",
                "0", "SECTION", "2", "TABLES",
                "0", "TABLE", "2", "DIMSTYLE", "5", "A", "70", "1",
                "0", "DIMSTYLE", "105", "27", "2", "STANDARD", "70", "0",
                "0", "ENDTAB",
                "0", "TABLE", "2", "STYLE", "5", "3", "70", "1",
                "0", "STYLE", "5", "11", "2", "Standard", "70", "0", "40", "0", "41", "1", "50", "0",
                "71", "0", "42", "2.5", "3", "txt", "4", "",
                "0", "ENDTAB",
                "0", "ENDSEC", "0", "EOF"};
        // CRLF line ends and ISO-8859-1 give one byte per character, and the byte count is passed
        // as the stream length.
        final byte[] bytes = (String.join("\r\n", groups) + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
        final Drawing drawing = new Drawing(new ByteArrayInputStream(bytes), bytes.length, null, null, LoaderSettings.DEFAULT_INSTANCE);
        final DimStyle dimStyle = drawing.findDimStyle("STANDARD");
        assertNotNull(dimStyle);
        // assertSame needs DIMTXSTY to hold the very handle object of the Standard text style, not
        // an equal one, even though that style is read after the dimension style.
        assertSame(drawing.getTextStyle("Standard").getHandle(), ((ObjectTag) dimStyle.getValue("DIMTXSTY")).getValue());
    }
}
