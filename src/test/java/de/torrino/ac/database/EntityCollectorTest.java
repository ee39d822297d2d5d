/*
 * Checks that the entity collector weights entities inside a block by the scale of the insert that
 * places it. Block BOX holds one LINE. A single INSERT places BOX with X scale 2 (group 41) and Y
 * scale 3 (group 42).
 */
package de.torrino.ac.database;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class EntityCollectorTest {
    @Test
    void blockContentIsCountedWeightedByTheInsertScale() throws Exception {
        final String dxf = "0\nSECTION\n2\nHEADER\n9\n$ACADVER\n1\nAC1015\n0\nENDSEC\n"
                + "0\nSECTION\n2\nBLOCKS\n0\nBLOCK\n8\n0\n2\nBOX\n70\n0\n10\n0.0\n20\n0.0\n30\n0.0\n3\nBOX\n"
                + "0\nLINE\n8\n0\n10\n0.0\n20\n0.0\n30\n0.0\n11\n1.0\n21\n2.0\n31\n0.0\n0\nENDBLK\n8\n0\n0\nENDSEC\n"
                + "0\nSECTION\n2\nENTITIES\n0\nINSERT\n8\n0\n2\nBOX\n10\n5.0\n20\n5.0\n30\n0.0\n41\n2.0\n42\n3.0\n"
                + "0\nENDSEC\n0\nEOF\n";
        final Drawing drawing = new Drawing(new ByteArrayInputStream(dxf.getBytes(StandardCharsets.US_ASCII)), null, null,
                LoaderSettings.DEFAULT_INSTANCE);
        final EntityCollector collector = new EntityCollector();
        collector.visitDrawing(drawing);
        final Map<String, Object> counts = new HashMap<>();
        // Collected entries under the key "0", which is also the layer of every entity in the
        // file, are turned into a name-to-value map.
        for (Property property : collector.getCollected().get("0")) {
            counts.put(property.getName(), property.getValue());
        }
        // 1 line × 2 × 3 = 6.
        assertEquals(6, counts.get("LINE"));
    }
}
