/*
 * Reads a line and a closed polyline from DXF text and walks their property trees, sub properties
 * included. It checks that labels such as Layer and Closed come out as property names.
 */
package de.torrino.ac.database;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The property tree shown for picked entities, sub properties and flag labels included, resolves its labels. */
class PropertyLabelsTest {

    /**
     * Holds only an ENTITIES section with no header. Group 70 set to 1 marks the polyline closed,
     * and its three vertices end with SEQEND.
     */
    private static final String DXF = String.join("\n",
            "0", "SECTION", "2", "ENTITIES",
            "0", "LINE", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "11", "10.0", "21", "5.0", "31", "0.0",
            "0", "POLYLINE", "8", "0", "66", "1", "10", "0.0", "20", "0.0", "30", "0.0", "70", "1",
            "0", "VERTEX", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0",
            "0", "VERTEX", "8", "0", "10", "4.0", "20", "0.0", "30", "0.0",
            "0", "VERTEX", "8", "0", "10", "4.0", "20", "3.0", "30", "0.0",
            "0", "SEQEND", "8", "0",
            "0", "ENDSEC", "0", "EOF", "");

    @Test
    void propertyTreesOfReadEntitiesHaveLabels() throws Exception {
        final Drawing drawing = new Drawing(new ByteArrayInputStream(DXF.getBytes(StandardCharsets.US_ASCII)),
                null, null, LoaderSettings.DEFAULT_INSTANCE);
        final List<String> names = new ArrayList<>();
        // Each entity is itself a PropertyCollector, so the walk starts from it at depth 0.
        for (Entity<?> entity : drawing.getEntities().getModelSpaceEntities()) {
            collect(entity, names, 0);
        }
        assertTrue(names.contains("Layer"), names::toString);
        // The found names go into the failure message, so a missing label can be seen among the
        // names that did come out.
        assertTrue(names.contains("Closed"), names::toString);
    }

    /** Walks the properties and their sub properties, as the pick result view opens them. */
    private static void collect(PropertyCollector collector, List<String> names, int depth) {
        // Records each property's name before walking its sub properties, so names arrive in
        // depth-first order.
        collector.collectProperties(p -> {
            names.add(p.getName());
            // Recursion stops at depth 2, so the walk covers the top list and at most two nested
            // levels. A null sub property list ends that branch.
            if (p.getSubProperties() != null && depth < 2) {
                collect(p.getSubProperties(), names, depth + 1);
            }
        });
    }
}
