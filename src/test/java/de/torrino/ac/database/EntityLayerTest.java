/*
 * Reads a DXF text with no TABLES section and checks the layers its two entities get.
 */
package de.torrino.ac.database;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EntityLayerTest {
    @Test
    void entitiesOnLayersMissingFromTheTableGetAStandIn() throws Exception {
        // The LINE sits on layer 0 and the TEXT on NOTES. The final empty string ends the text
        // with a line break after EOF.
        final String dxf = String.join("\n", "0", "SECTION", "2", "HEADER", "9", "$ACADVER", "1", "AC1015", "0", "ENDSEC",
                "0", "SECTION", "2", "ENTITIES",
                "0", "LINE", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "11", "10.0", "21", "5.0", "31", "0.0",
                "0", "TEXT", "8", "NOTES", "10", "1.0", "20", "2.0", "30", "0.0", "40", "2.5", "1", "Hello",
                "0", "ENDSEC", "0", "EOF", "");
        final Drawing drawing = new Drawing(new ByteArrayInputStream(dxf.getBytes(StandardCharsets.US_ASCII)), null, null,
                LoaderSettings.DEFAULT_INSTANCE);

        // The test relies on file order, so index 0 is the LINE and index 1 is the TEXT.
        final List<Entity<?>> entities = new ArrayList<>(drawing.getEntities().getModelSpaceEntities());
        assertEquals(2, entities.size());
        // Layer 0 resolves even without a layer table.
        assertFalse(entities.get(0).getLayer().isUnresolved());
        assertEquals("NOTES", entities.get(1).getLayer().getName());
        // NOTES appears in no table, yet the entity still gets a layer record that carries the
        // name and reports itself unresolved.
        assertTrue(entities.get(1).getLayer().isUnresolved());
    }
}
