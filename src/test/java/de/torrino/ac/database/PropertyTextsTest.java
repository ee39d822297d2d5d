/*
 * Checks the display texts of colors and the property names that read entities list, with each
 * entity kind adding the names of its own properties.
 */
package de.torrino.ac.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The texts of colors and of the property lists shown for entities resolve in the drawing bundle. */
class PropertyTextsTest {

    /**
     * A line, a circle with color group 62 set to 1 and radius 3, an arc from 0 to 90 degrees, a
     * point and a text, so circle, arc and text properties all appear.
     */
    private static final String DXF = String.join("\n",
            "0", "SECTION", "2", "ENTITIES",
            "0", "LINE", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "11", "10.0", "21", "5.0", "31", "0.0",
            "0", "CIRCLE", "8", "0", "62", "1", "10", "1.0", "20", "2.0", "30", "0.0", "40", "3.0",
            "0", "ARC", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "40", "2.0", "50", "0.0", "51", "90.0",
            "0", "POINT", "8", "0", "10", "4.0", "20", "4.0", "30", "0.0",
            "0", "TEXT", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "40", "2.5", "1", "Hello",
            "0", "ENDSEC", "0", "EOF", "");

    @Test
    void colorNamesAreTranslated() {
        // ByLayer shows both its translated name and the bracketed keyword.
        assertEquals("ByLayer [BYLAYER]", AciColor.BY_LAYER.toString());
        assertTrue(AciColor.BY_BLOCK.toString().startsWith("ByBlock"));
        // Index colors start with Color and their number, and RGB colors with RGB, a hash and six
        // hex digits.
        assertTrue(AciColor.ofIndex((short) 3).toString().startsWith("Color 3"));
        assertTrue(AciColor.ofRgbOpaque(0x102030).toString().startsWith("RGB #102030"));
    }

    @Test
    void propertyListsOfReadEntitiesAreNamed() throws Exception {
        final Drawing drawing = new Drawing(new ByteArrayInputStream(DXF.getBytes(StandardCharsets.US_ASCII)),
                null, null, LoaderSettings.DEFAULT_INSTANCE);
        final List<String> names = new ArrayList<>();
        for (Entity<?> entity : drawing.getEntities().getModelSpaceEntities()) {
            // Only the top-level properties are gathered here, without sub properties.
            entity.collectProperties(p -> names.add(p.getName()));
        }
        // Radius can come from the circle or the arc, Start angle from the arc, and Text from the
        // text entity.
        assertTrue(names.contains("Radius"), names::toString);
        assertTrue(names.contains("Start angle"), names::toString);
        assertTrue(names.contains("Text"), names::toString);
        // The check fails on any name that begins with inf and lists all names in the message.
        assertTrue(names.stream().noneMatch(n -> n.startsWith("inf")), names::toString);
    }
}
