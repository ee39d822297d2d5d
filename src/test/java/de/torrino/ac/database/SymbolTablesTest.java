/*
 * Checks layer lookups in a new drawing: the default layer found by name, a looked-up layer that
 * stays out of the table, and null for missing or null names.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SymbolTablesTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own drawing.
     */
    private final Drawing drawing = Drawing.create(DocumentVersion.DEFAULT, true, null, LoaderSettings.DEFAULT_INSTANCE);

    @Test
    void defaultLayerIsFoundByName() {
        // The default layer must be the very record stored under 0, not a copy of it.
        assertSame(drawing.getDefaultLayer(), drawing.getLayer("0"));
        assertTrue(drawing.getDefaultLayer().isDefaultLayer());
    }

    @Test
    void lookedUpLayerIsNotEntered() {
        final DbRecord layer = drawing.lookupLayer("Numbers");
        assertEquals("Numbers", layer.getName());
        // lookupLayer returns a record with the name but does not add it to the table, so getLayer
        // still finds nothing.
        assertNull(drawing.getLayer("Numbers"));
    }

    @Test
    void missingLayerIsNull() {
        assertNull(drawing.getLayer("missing"));
        assertNull(drawing.getLayer(null));
    }
}
