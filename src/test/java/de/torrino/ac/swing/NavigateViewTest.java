/*
 * Opens small DXF drawings in a viewer window and drives the SpatialViewController of the shown
 * tab through rotation, panning, fitting, undo and redo by method and by key, text search, a
 * drawing with depth and the first view of a tall drawing. open writes the file, builds and shows
 * the window on the event thread, and polls until the tab's display is showing before it returns
 * the controller. Each test adds a view listener that stores how many items a selection found.
 * Selecting a rectangle then reports whether the drawing lies within it. The count starts at -1,
 * so a selection that never reaches the listener fails the checks.
 */
package de.torrino.ac.swing;

import de.torrino.ac.view.swing.combined.CombinedDisplay;
import de.torrino.ac.view.swing.standard.DefaultViewSettings;
import de.torrino.ac.view.swing.standard.spatial.SpatialViewController;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.Vector3;
import unnamed.Vector3D;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Rotates, fits, picks and steps back through the view controller of an opened drawing (needs a screen).
 */
class NavigateViewTest {
    /**
     * A line on layer WALLS and a text reading Hello, which the search at the end of the first
     * test looks for.
     */
    private static final String DXF = String.join("\n",
            "0", "SECTION", "2", "ENTITIES",
            "0", "LINE", "8", "WALLS", "10", "0.0", "20", "0.0", "30", "0.0", "11", "10.0", "21", "5.0", "31", "0.0",
            "0", "TEXT", "8", "0", "10", "1.0", "20", "1.0", "30", "0.0", "40", "1.0", "1", "Hello",
            "0", "ENDSEC", "0", "EOF", "");

    @Test
    void rotateFitPickAndBack(@TempDir Path dir) throws Exception {
        final AtomicReference<ViewerFrame> window = new AtomicReference<>();
        try {
            final AtomicReference<SpatialViewController> view = open(dir.resolve("navigate.dxf"), DXF, new Dimension(1000, 800), window);
            SwingUtilities.invokeAndWait(() -> {
                final SpatialViewController c = view.get();
                final DefaultViewSettings settings = new DefaultViewSettings();
                final AtomicInteger hits = new AtomicInteger(-1);
                // The listener keeps only the length of the found array from the latest selection,
                // so each select must come before the check that reads hits.
                c.addViewListener((rect, found) -> hits.set(found.length));
                final Dimension size = c.getViewportSize();
                final Rectangle all = new Rectangle(size);

                // The action is run directly with a null event, as the tests need no real button.
                settings.createRotateCwAction(c).actionPerformed(null);
                // A quarter turn clockwise maps the x axis (1, 0, 0) to (0, -1, 0), which the next
                // two checks assert.
                final Vector3D x = c.getRotationMatrix().transformVector((Vector3D) new Vector3(1, 0, 0));
                assertEquals(0, x.getX(), 1e-9, "a quarter turn");
                assertEquals(-1, x.getY(), 1e-9, "clockwise");

                // A pan of 100 viewport widths moves the drawing far beyond any part of the
                // viewport.
                c.pan(100 * size.width, 0, true);
                c.select(all);
                assertEquals(0, hits.get(), "the drawing is panned out of sight");
                settings.createFitToSizeAction(c).actionPerformed(null);
                c.select(all);
                assertEquals(1, hits.get(), "fit brings the drawing back");
                // Each undo or redo is followed by a new select, since hits holds only the latest
                // result: 0 after undo back to the panned state, 1 after redo of the fit.
                c.undo();
                c.select(all);
                assertEquals(0, hits.get(), "back undoes the fit");
                c.redo();
                c.select(all);
                assertEquals(1, hits.get(), "forward redoes it");

                // The overview's search counts matches of the text, and only the TEXT entity holds
                // Hello.
                c.getOverview().search("Hello");
                assertEquals(1, c.getOverview().getMatchCount(), "the text is found");
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> window.get().dispose());
        }
    }

    @Test
    void ctrlZStepsBackAndCtrlShiftZForward(@TempDir Path dir) throws Exception {
        final AtomicReference<ViewerFrame> window = new AtomicReference<>();
        try {
            final AtomicReference<SpatialViewController> view = open(dir.resolve("keys.dxf"), DXF, new Dimension(1000, 800), window);
            SwingUtilities.invokeAndWait(() -> {
                final SpatialViewController c = view.get();
                final AtomicInteger hits = new AtomicInteger(-1);
                c.addViewListener((rect, found) -> hits.set(found.length));
                final Rectangle all = new Rectangle(c.getViewportSize());
                // Ctrl+Z steps back and Ctrl+Shift+Z steps forward; the keys are found through the
                // component's bindings, not through the controller.
                final KeyStroke undo = KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
                final KeyStroke redo = KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
                // The binding is looked up in the whole window, since the component that owns it
                // is not known in advance.
                final JComponent canvas = boundTo(window.get(), undo);
                assertNotNull(canvas, "Ctrl+Z is bound on the view");

                c.pan(100 * all.width, 0, true);
                new DefaultViewSettings().createFitToSizeAction(c).actionPerformed(null);
                // The bound action is taken from the same component for both strokes, so the check
                // requires both keys to be bound there.
                canvas.getActionForKeyStroke(undo).actionPerformed(null);
                c.select(all);
                assertEquals(0, hits.get(), "Ctrl+Z undoes the fit");
                canvas.getActionForKeyStroke(redo).actionPerformed(null);
                c.select(all);
                assertEquals(1, hits.get(), "Ctrl+Shift+Z redoes it");
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> window.get().dispose());
        }
    }

    /** The component that has an action for the key stroke. */
    private static JComponent boundTo(Component component, KeyStroke key) {
        if (component instanceof JComponent && ((JComponent) component).getActionForKeyStroke(key) != null) {
            return (JComponent) component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                final JComponent found = boundTo(child, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void drawingWithDepthTurnsInPerspective(@TempDir Path dir) throws Exception {
        final AtomicReference<ViewerFrame> window = new AtomicReference<>();
        try {
            // String.replace changes every match, but only the line's end point has group 31
            // reading 0.0 (the text has no group 31), so the line now ends at z = 3 and the
            // drawing gains depth.
            final AtomicReference<SpatialViewController> view = open(dir.resolve("depth.dxf"), DXF.replace("31\n0.0", "31\n3.0"), new Dimension(1000, 800), window);
            SwingUtilities.invokeAndWait(() -> {
                final SpatialViewController c = view.get();
                final AtomicInteger hits = new AtomicInteger(-1);
                c.addViewListener((rect, found) -> hits.set(found.length));
                assertTrue(c.getRotateState().isEnabled(), "the 3D rotate tool is offered");
                assertTrue(c.isFitToView(), "the view is in perspective");
                // A selection over the whole viewport still finds the drawing after the view
                // changes for depth.
                c.select(new Rectangle(c.getViewportSize()));
                assertEquals(1, hits.get(), "the drawing is seen in perspective");
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> window.get().dispose());
        }
    }

    @Test
    void firstViewShowsATallDrawingWhole(@TempDir Path dir) throws Exception {
        // Four lines outline a rectangle 10 wide and 100 high, drawn in a window twice as wide as
        // it is high, so the height limits the fit.
        final String tall = String.join("\n",
                "0", "SECTION", "2", "ENTITIES",
                "0", "LINE", "8", "0", "10", "0.0", "20", "0.0", "30", "0.0", "11", "10.0", "21", "0.0", "31", "0.0",
                "0", "LINE", "8", "0", "10", "10.0", "20", "0.0", "30", "0.0", "11", "10.0", "21", "100.0", "31", "0.0",
                "0", "LINE", "8", "0", "10", "10.0", "20", "100.0", "30", "0.0", "11", "0.0", "21", "100.0", "31", "0.0",
                "0", "LINE", "8", "0", "10", "0.0", "20", "100.0", "30", "0.0", "11", "0.0", "21", "0.0", "31", "0.0",
                "0", "ENDSEC", "0", "EOF", "");
        final AtomicReference<ViewerFrame> window = new AtomicReference<>();
        try {
            final AtomicReference<SpatialViewController> view = open(dir.resolve("tall.dxf"), tall, new Dimension(1400, 700), window);
            SwingUtilities.invokeAndWait(() -> {
                final SpatialViewController c = view.get();
                final AtomicInteger hits = new AtomicInteger(-1);
                c.addViewListener((rect, found) -> hits.set(found.length));
                final Dimension size = c.getViewportSize();
                assertTrue(size.width > size.height, "the view is wider than tall");
                c.select(new Rectangle(size));
                assertEquals(1, hits.get(), "the drawing is in the first view");
                // A strip 2 pixels high along the top edge finds nothing, so the fitted drawing
                // leaves a margin at the top; the next strip checks the same at the bottom.
                c.select(new Rectangle(0, 0, size.width, 2));
                assertEquals(0, hits.get(), "it ends below the top edge");
                c.select(new Rectangle(0, size.height - 2, size.width, 2));
                assertEquals(0, hits.get(), "it ends above the bottom edge");
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> window.get().dispose());
        }
    }

    private static AtomicReference<SpatialViewController> open(Path file, String dxf, Dimension size, AtomicReference<ViewerFrame> window) throws Exception {
        Files.write(file, dxf.getBytes(StandardCharsets.US_ASCII));
        SwingUtilities.invokeAndWait(() -> {
            window.set(new ViewerFrame(null, null, null));
            window.get().setSize(size);
            window.get().setVisible(true);
            window.get().loadFile(file.toString(), true);
        });
        final AtomicReference<SpatialViewController> view = new AtomicReference<>();
        // Polls every 100 ms for at most 300 rounds (about 30 s) and stops as soon as a controller
        // is set.
        for (int i = 0; i < 300 && view.get() == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                final CombinedDisplay tab = ViewerStartTest.find(window.get(), CombinedDisplay.class);
                // Waiting until the display component is showing means the controller is taken
                // only after its component is on screen.
                if (tab != null && tab.getDisplay() != null && tab.getDisplay().getComponent().isShowing()) {
                    view.set((SpatialViewController) tab.getDisplay().getController());
                }
            });
        }
        assertNotNull(view.get(), "the drawing's view is shown");
        return view;
    }
}
