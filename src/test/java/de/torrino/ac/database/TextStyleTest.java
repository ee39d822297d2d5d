/*
 * Loads a minimal DXF from a string through the Drawing constructor and checks that a text element
 * of the line type GAS finds its text style. The element names the style by handle 11, but the
 * STYLE table that holds that handle is read only after the LTYPE table. So the reference has to
 * be resolved once the whole file is loaded, not while the line type is being read.
 */
package de.torrino.ac.database;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class TextStyleTest {
    /** Line type GAS with the text "GAS" in text style 11, whose STYLE record follows the LTYPE table. */
    private static final String GAS = String.join("\n",
            "0", "SECTION", "2", "TABLES",
            "0", "TABLE", "2", "LTYPE",
            "0", "LTYPE", "5", "41", "2", "GAS", "70", "0", "3", "Gas line", "72", "65", "73", "3", "40", "0.95",
            "49", "0.5", "74", "0",
            "49", "-0.2", "74", "2", "75", "0", "340", "11", "46", "0.1", "50", "0.0", "44", "-0.1", "45", "-0.05", "9", "GAS",
            "49", "-0.25", "74", "0",
            "0", "ENDTAB",
            "0", "TABLE", "2", "STYLE",
            "0", "STYLE", "5", "11", "2", "Standard", "70", "0", "40", "0.0", "41", "1.0", "50", "0.0", "71", "0",
            "42", "2.5", "3", "txt", "4", "",
            "0", "ENDTAB", "0", "ENDSEC", "0", "EOF", "");

    @Test
    void readsTheTextStyleOfAPatternElementThatFollowsTheLineType() throws Exception {
        final Drawing drawing = new Drawing(new ByteArrayInputStream(GAS.getBytes(StandardCharsets.US_ASCII)), null,
                null, LoaderSettings.DEFAULT_INSTANCE);
        // Group 73 is 3, so GAS has three elements; index 1 is the second one, which carries group
        // 340 with handle 11 and the text "GAS".
        final TextStyle.PatternElement text = drawing.getLineType("GAS").getElementList().get(1);
        // A non-null style and shape show that the forward handle was resolved and not dropped
        // while the LTYPE record was read.
        assertNotNull(text.getTextStyle());
        assertNotNull(text.getShape());
    }
}
