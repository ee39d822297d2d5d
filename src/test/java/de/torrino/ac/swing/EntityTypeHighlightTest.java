/*
 * Opens a DXF drawing in a visible viewer window, waits until the Entity Types tab lists its
 * types, ticks CIRCLE, and asks the spatial view for the first node that matches the ticked types.
 * Every Swing call runs on the event thread through invokeAndWait. The test thread only sleeps
 * between polls, so loading can go on meanwhile. The leaves under the found node are mapped back
 * to their entities' types, and the test expects both circles and no other entity.
 */
package de.torrino.ac.swing;

import de.torrino.ac.database.Entity;
import de.torrino.ac.model.standard.ContainerNode;
import de.torrino.ac.model.standard.EntityTypeMatcher;
import de.torrino.ac.model.standard.ModelTreeNode;
import de.torrino.ac.model.standard.spatial.SpatialGroup;
import de.torrino.ac.view.swing.combined.CombinedDisplay;
import de.torrino.ac.view.swing.standard.SelectionPanel;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * Ticks a type in the Entity Types tab of an opened drawing and finds its entities in the view (needs a screen).
 */
class EntityTypeHighlightTest {
    /**
     * One line, two circles and one text give four entities but three distinct types, which is the
     * list size the poll waits for.
     */
    private static final String DXF = String.join("\n",
            "0", "SECTION", "2", "ENTITIES",
            "0", "LINE", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "11", "10.0", "21", "5.0", "31", "0.0",
            "0", "CIRCLE", "8", "0", "10", "3.0", "20", "3.0", "30", "0.0", "40", "1.0",
            "0", "CIRCLE", "8", "0", "10", "7.0", "20", "2.0", "30", "0.0", "40", "2.0",
            "0", "TEXT", "8", "0", "10", "1.0", "20", "1.0", "30", "0.0", "40", "1.0", "1", "Hello",
            "0", "ENDSEC", "0", "EOF", "");

    @Test
    void tickedTypeIsFoundInTheView(@TempDir Path dir) throws Exception {
        final Path file = dir.resolve("types.dxf");
        Files.write(file, DXF.getBytes(StandardCharsets.US_ASCII));
        final AtomicReference<ViewerFrame> window = new AtomicReference<>();
        try {
            // Creating, showing and loading the window happen in one event-thread task, so the
            // frame has a size and is visible before the file loads.
            SwingUtilities.invokeAndWait(() -> {
                window.set(new ViewerFrame(null, null, null));
                window.get().setSize(1000, 800);
                window.get().setVisible(true);
                window.get().loadFile(file.toString(), true);
            });
            final AtomicReference<JList<?>> types = new AtomicReference<>();
            // Polls every 100 ms for at most 300 rounds (about 30 s) and stops as soon as the list
            // is found.
            for (int i = 0; i < 300 && types.get() == null; i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> {
                    final SelectionPanel panel = ViewerStartTest.find(window.get(), SelectionPanel.class);
                    final JList<?> list = panel != null ? ViewerStartTest.find(panel, JList.class) : null;
                    // A size of 3 shows the types of the loaded drawing are listed, not an empty
                    // or partial list.
                    if (list != null && list.getModel().getSize() == 3) {
                        types.set(list);
                    }
                });
            }
            assertNotNull(types.get(), "the Entity Types tab lists CIRCLE, LINE and TEXT");
            SwingUtilities.invokeAndWait(() -> {
                final JList<?> list = types.get();
                // setSelectedIndex replaces the selection, so only the last entry reading CIRCLE
                // stays ticked; there is one here.
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    if ("CIRCLE".equals(list.getModel().getElementAt(i).toString())) {
                        list.setSelectedIndex(i);
                    }
                }
                final SelectionPanel panel = ViewerStartTest.find(window.get(), SelectionPanel.class);
                final CombinedDisplay tab = ViewerStartTest.find(window.get(), CombinedDisplay.class);
                // The matcher reads the ticked states from the same SelectionPanel that holds the
                // list.
                final ContainerNode found = tab.getDisplay().getSpatialView().findFirstMatch(new EntityTypeMatcher<>(panel.getSelectionStates(), false));
                assertNotNull(found, "the ticked type is found");
                final List<ModelTreeNode> leaves = new ArrayList<>();
                ModelTreeNode.collectLeaves(found, leaves);
                final List<String> names = new ArrayList<>();
                for (ModelTreeNode leaf : leaves) {
                    // Each leaf is taken as a SpatialGroup whose node carries the Entity as its
                    // extra data, and the entity's visitor type gives the type name.
                    names.add(((Entity<?>) ((SpatialGroup) leaf).getNode().getExtra()).getVisitorType().toString());
                }
                // The order and count both matter: exactly two CIRCLE entries, so the line and the
                // text were left out.
                assertEquals(List.of("CIRCLE", "CIRCLE"), names, "both circles and nothing else");
            });
        } finally {
            // Disposing in finally closes the window even when an assertion fails.
            SwingUtilities.invokeAndWait(() -> window.get().dispose());
        }
    }
}
