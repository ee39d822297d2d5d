/*
 * Checks the reference counts that table records keep for the entities using them, across setting,
 * adding and removing.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LayerReferenceCountTest {
    @Test
    void entitiesPlacedOnALayerBeforeTheyAreAddedAreEachCountedOnce() {
        // The ACIS import builds its drawing this way: each outline gets its layer, then joins the drawing.
        final Drawing drawing = Drawing.create(DocumentVersion.V2000, true, null, LoaderSettings.DEFAULT_INSTANCE);
        final DbRecord boundary = drawing.lookupLayer("BOUNDARY");
        for (int i = 0; i < 3; i++) {
            final Polyline3D outline = new Polyline3D(drawing);
            outline.setLayer(boundary);
            drawing.getEntities().add(outline);
        }
        // Three outlines must give exactly 3, so setting the layer and then adding the outline
        // must not count it twice.
        assertEquals(3, boundary.getReferenceCount());
    }

    @Test
    void aLeaderCountsItsDimensionStyleWhileItIsInTheDrawing() {
        final Drawing drawing = Drawing.create(DocumentVersion.V2000, true, null, LoaderSettings.DEFAULT_INSTANCE);
        final DimStyle style = drawing.findDimStyle("STANDARD");
        // Other records of a new drawing may already count this style, so the test compares
        // against the starting value.
        final int before = style.getReferenceCount();
        final Leader2 leader = new Leader2(drawing);
        leader.setDimStyle(style);
        drawing.getEntities().add(leader);
        // Adding the leader raises the count by one, and removing it lowers the count back to the
        // starting value.
        assertEquals(before + 1, style.getReferenceCount());
        drawing.getEntities().remove(leader);
        assertEquals(before, style.getReferenceCount());
    }
}
