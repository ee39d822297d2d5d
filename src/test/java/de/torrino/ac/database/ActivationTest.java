/*
 * Checks that objects are activated only once and that deactivation reaches the objects tied to
 * them. A debug listener copies every message beginning "Object activated twice" into a shared
 * list. Most tests clear that list right before the step they measure and then expect it to stay
 * empty; the others check isActive flags or count calls to an overridden hook.
 */
package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.List;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.DrawingOptions;
import de.torrino.cad.LoaderSettings;
import de.torrino.util.debug.Debug;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ActivationTest {
    /**
     * The list is static and the listener is registered once, when the class loads, so every test
     * shares the list and must clear it before the step it measures.
     */
    private static final List<String> twice = new ArrayList<>();

    static {
        Debug.addListener((message, caller) -> {
            if (message.startsWith("Object activated twice")) {
                twice.add(message);
            }
        });
    }

    @Test
    void aNewDrawingActivatesEachOfItsDefaultObjectsOnce() {
        // A drawing read without HEADER, the template drawing and the ACIS import's drawing all start this way.
        twice.clear();
        Drawing.create(DocumentVersion.V2000, true, null, LoaderSettings.DEFAULT_INSTANCE);
        assertEquals(List.of(), twice);
    }

    @Test
    void anAddedPolylineActivatesItsNewSequenceEndOnce() {
        final Drawing drawing = Drawing.create(DocumentVersion.V2000, true, null, LoaderSettings.DEFAULT_INSTANCE);
        // Cleared after the drawing is created, so only messages from adding the polyline count.
        twice.clear();
        final Polyline3D outline = new Polyline3D(drawing);
        drawing.getEntities().add(outline);
        assertEquals(List.of(), twice);
        assertTrue(outline.getSeqEnd().isActive());
    }

    @Test
    void aNewDrawingActivatesTheDefaultTableStylesExtensionDictionaryAndItsEntries() {
        final Drawing drawing = Drawing.create(DocumentVersion.V2000, true, null, LoaderSettings.DEFAULT_INSTANCE);
        final Dictionary dictionary = drawing.getObject(0x7f).getObject(TableStyle.class).getXDictionary();
        assertTrue(dictionary.isActive());
        assertTrue(dictionary.getEntryObject("ACAD_ROUNDTRIP_2008_TABLESTYLE_CELLSTYLEMAP").isActive());
        assertTrue(dictionary.getEntryObject("ACAD_XREC_ROUNDTRIP").isActive());
    }

    @Test
    void aDeactivatedObjectDeactivatesItsExtensionDictionary() {
        final Drawing drawing = Drawing.create(DocumentVersion.V2000, true, null, LoaderSettings.DEFAULT_INSTANCE);
        final Dictionary owner = new Dictionary(drawing);
        final Dictionary dictionary = owner.getXDictionary();
        // Activate, deactivate, then activate again: the second activation raises no report only
        // if deactivate also left the extension dictionary inactive.
        owner.activate();
        owner.deactivate();
        assertFalse(dictionary.isActive());
        twice.clear();
        owner.activate();
        assertEquals(List.of(), twice);
    }

    @Test
    void aDimensionRemovedWhileLiveEditingNoLongerWatchesTheBlocks() {
        // This check runs in the live-editing read mode.
        final Drawing drawing = Drawing.create(DocumentVersion.V2000, true, null,
                LoaderSettings.DEFAULT_INSTANCE.withReadMode(DrawingOptions.ReadMode.ReadForLiveEditing));
        final BlockBegin block = drawing.getOrCreateBlock("*D1");
        // A one-element array lets the anonymous subclass count its canBeAdded calls.
        final int[] checks = {0};
        final AlignedDimension dimension = new AlignedDimension(drawing) {
            @Override
            protected boolean canBeAdded() {
                checks[0]++;
                return super.canBeAdded();
            }
        };
        dimension.setBlock(block);
        // Two add-and-remove rounds leave the dimension out of the entities.
        for (int i = 0; i < 2; i++) {
            drawing.getEntities().add(dimension);
            drawing.getEntities().remove(dimension);
        }
        // The add and remove calls above may call canBeAdded themselves, so the count is reset and
        // only calls made while the block is removed are measured.
        checks[0] = 0;
        drawing.getOrCreateBlocks().blocks.removeBlock(block);
        assertEquals(0, checks[0]);
    }
}
