/*
 * Opens a DXF drawing in a visible viewer window and waits until its view is laid out on screen.
 * Building, showing and loading run as one step on the event dispatch thread. The test then polls
 * every 100 ms, up to 300 times, for a CombinedDisplay whose display component is showing. That
 * component must have a nonzero size, and the window is disposed even when the wait fails.
 */
package de.torrino.ac.swing;

import de.torrino.ac.view.swing.combined.CombinedDisplay;

import java.awt.Component;
import java.awt.Container;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the viewer window as {@code CaffViewer.main} does and opens a drawing in it (needs a screen).
 */
class ViewerStartTest {
    /**
     * One LINE and one TEXT entity with the text Hello, both on layer 0 with explicit z
     * coordinates.
     */
    private static final String DXF = String.join("\n",
            "0", "SECTION", "2", "ENTITIES",
            "0", "LINE", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "11", "10.0", "21", "5.0", "31", "0.0",
            "0", "TEXT", "8", "0", "10", "1.0", "20", "1.0", "30", "0.0", "40", "1.0", "1", "Hello",
            "0", "ENDSEC", "0", "EOF", "");

    @Test
    void anOpenedDrawingIsShownInItsView(@TempDir Path dir) throws Exception {
        final Path file = dir.resolve("start.dxf");
        Files.write(file, DXF.getBytes(StandardCharsets.US_ASCII));
        final AtomicReference<ViewerFrame> window = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            window.set(new ViewerFrame(null, null, null));
            window.get().setVisible(true);
            window.get().loadFile(file.toString(), true);
        });
        try {
            Component shown = null;
            // Loading and layout may finish after invokeAndWait returns. The check therefore
            // repeats up to 300 times 100 ms, about 30 seconds.
            for (int i = 0; i < 300 && shown == null; i++) {
                Thread.sleep(100);
                final AtomicReference<Component> view = new AtomicReference<>();
                SwingUtilities.invokeAndWait(() -> {
                    final CombinedDisplay tab = find(window.get(), CombinedDisplay.class);
                    // Each link is checked for null because the tab or its display may not exist
                    // yet while loading.
                    if (tab != null && tab.getDisplay() != null && tab.getDisplay().getComponent().isShowing()) {
                        view.set(tab.getDisplay().getComponent());
                    }
                });
                shown = view.get();
            }
            assertNotNull(shown, "the drawing's view is shown");
            assertTrue(shown.getWidth() > 0 && shown.getHeight() > 0);
        } finally {
            SwingUtilities.invokeAndWait(() -> window.get().dispose());
        }
    }

    /** The first component of the type in the component tree, depth first. */
    static <T> T find(Component component, Class<T> type) {
        // The component itself is tested before its children, so a matching container wins over
        // anything inside it.
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                final T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
