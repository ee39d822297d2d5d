/*
 * Checks that a model built from a small DXF drawing held in memory lists its named views as items
 * and opens on the paper layout stored in the drawing. Each test parses the VIEWS text with the
 * default loader settings, wraps the drawing in a SubtreeModel and looks up the items that
 * collectAll returns by name. A plan view is expected to be hidden and to measure as its own
 * frame, so its drawing bounds match its paper bounds. The second test rewrites DETAIL's height to
 * show that this frame follows the view's real height.
 */
package de.torrino.ac.model.standard.spatial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;
import de.torrino.ac.model.standard.DocumentModel;
import de.torrino.ac.model.standard.ModelSettings;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SubtreeModelTest
{
    /**
     * A circle of radius 10 at (50,30) in model space, a line on the paper layout "Sheet1", which
     * was current when saved, and two named views: the plan view DETAIL of 25 x 25 around the
     * circle and ISO looking from (1,1,1).
     */
    private static final String VIEWS = String.join("\n",
            "0", "SECTION", "2", "HEADER", "9", "$TILEMODE", "70", "0", "0", "ENDSEC",
            "0", "SECTION", "2", "TABLES",
            "0", "TABLE", "2", "VIEW", "70", "2",
            "0", "VIEW", "2", "DETAIL", "70", "0", "40", "25.0", "10", "50.0", "20", "30.0", "41", "25.0",
            "11", "0.0", "21", "0.0", "31", "1.0", "12", "0.0", "22", "0.0", "32", "0.0",
            "0", "VIEW", "2", "ISO", "70", "0", "40", "90.0", "10", "0.0", "20", "0.0", "41", "130.0",
            "11", "1.0", "21", "1.0", "31", "1.0", "12", "50.0", "22", "30.0", "32", "0.0",
            "0", "ENDTAB",
            "0", "TABLE", "2", "BLOCK_RECORD",
            "0", "BLOCK_RECORD", "5", "1B", "100", "AcDbSymbolTableRecord", "100", "AcDbBlockTableRecord", "2", "*Paper_Space",
            "0", "ENDTAB", "0", "ENDSEC",
            "0", "SECTION", "2", "BLOCKS",
            "0", "BLOCK", "5", "1C", "330", "1B", "8", "0", "2", "*Paper_Space", "70", "0", "10", "0.0", "20", "0.0", "30", "0.0",
            "0", "ENDBLK", "5", "1D", "330", "1B", "8", "0", "0", "ENDSEC",
            "0", "SECTION", "2", "ENTITIES",
            "0", "CIRCLE", "8", "0", "10", "50.0", "20", "30.0", "30", "0.0", "40", "10.0",
            "0", "LINE", "8", "0", "67", "1", "10", "0.0", "20", "0.0", "30", "0.0", "11", "100.0", "21", "50.0", "31", "0.0",
            "0", "ENDSEC",
            "0", "SECTION", "2", "OBJECTS",
            "0", "DICTIONARY", "5", "C", "100", "AcDbDictionary", "3", "ACAD_LAYOUT", "350", "1A",
            "0", "DICTIONARY", "5", "1A", "100", "AcDbDictionary", "3", "Sheet1", "350", "1E",
            "0", "LAYOUT", "5", "1E", "100", "AcDbPlotSettings", "100", "AcDbLayout", "1", "Sheet1", "330", "1B",
            "0", "ENDSEC", "0", "EOF", "");

    @Test
    void listsTheNamedViewsAndOpensOnTheLayoutCurrentWhenSaved() throws Exception
    {
        final Drawing drawing = new Drawing(new ByteArrayInputStream(VIEWS.getBytes(StandardCharsets.US_ASCII)), null,
                null, LoaderSettings.DEFAULT_INSTANCE);
        final SubtreeModel model = new SubtreeModel(drawing, null, new ModelSettings());
        // getLast gives the layout the model opens on, here the LAYOUT object Sheet1, whose owner
        // handle 1B is the *Paper_Space block record.
        assertEquals("Sheet1", model.getLast().getName());
        // Items are keyed by name, so if two items shared a name the later one would replace the
        // earlier.
        final Map<String, SpatialItem> items = new HashMap<>();
        for (final SpatialItem item : model.collectAll()) {
            items.put(item.getName(), item);
        }
        final SpatialItem detail = items.get("DETAIL");
        assertEquals(DocumentModel.Kind.View, detail.getKind());
        // A plan view is flat and measures as its frame, which the view fits to the window.
        assertTrue(detail.isHidden());
        // Comparing both corners, not only the size, also proves the drawing bounds sit where the
        // frame sits.
        assertEquals(detail.getPaper().getMin(), detail.getDrawing().getMin());
        assertEquals(detail.getPaper().getMax(), detail.getDrawing().getMax());
        // ISO looks from (1,1,1), so it is not a plan view and stays visible.
        assertFalse(items.get("ISO").isHidden());
    }

    @Test
    void framesATallNamedViewAsHighAsItIs() throws Exception
    {
        // String.replace changes every match, but only DETAIL's group 40 (view height) reads 25.0.
        // ISO's is 90.0 and the circle's radius is 10.0, so only DETAIL's height becomes 100 while
        // its width (group 41) stays 25.
        final String tall = VIEWS.replace("40\n25.0", "40\n100.0");
        final Drawing drawing = new Drawing(new ByteArrayInputStream(tall.getBytes(StandardCharsets.US_ASCII)), null,
                null, LoaderSettings.DEFAULT_INSTANCE);
        for (final SpatialItem item : new SubtreeModel(drawing, null, new ModelSettings()).collectAll()) {
            if (item.getName().equals("DETAIL")) {
                // DETAIL, now 25 wide and 100 high, measures as its frame.
                assertEquals(4, item.getDrawing().getSize().getY() / item.getDrawing().getSize().getX(), 1e-9);
                assertEquals(item.getPaper().getMax(), item.getDrawing().getMax());
            }
        }
    }
}
