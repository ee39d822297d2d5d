/*
 * Exercises the viewer window across sessions. One frame stores its bounds and recently opened
 * files in a Preferences node, and a second frame on the same node must show them again. Export
 * and import round-trip that list through an XML file, and closing the other tabs keeps the
 * selected one. Each test gets a uniquely named node, removed afterwards, and writes tiny DXF
 * drawings into a temporary directory. Swing work goes through edt, which runs a step on the event
 * dispatch thread and waits for its result.
 */
package de.torrino.ac.swing;

import de.torrino.ac.view.swing.combined.TabbedViewPane;

import java.awt.Rectangle;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Settings, recent files and tab closing of the viewer window across its sessions (needs a screen).
 */
class ViewerSessionTest {
    /**
     * A minimal DXF: one ENTITIES section holding a single LINE on layer 0 from (0,0) to (10,5),
     * then EOF. The empty last element adds a trailing newline.
     */
    private static final String DXF = String.join("\n", "0", "SECTION", "2", "ENTITIES",
            "0", "LINE", "8", "0", "10", "0.0", "20", "0.0", "11", "10.0", "21", "5.0", "0", "ENDSEC", "0", "EOF", "");

    @TempDir
    Path dir;
    /**
     * nanoTime in the node name keeps runs from sharing stored settings.
     */
    private final Preferences prefs = Preferences.userRoot().node("de/torrino/test/session" + System.nanoTime());

    @AfterEach
    void removeNode() throws Exception {
        prefs.removeNode();
    }

    @Test
    void recentFileAndBoundsComeBackAfterRestart() throws Exception {
        final String a = drawing("a.dxf");
        final Rectangle bounds = new Rectangle(20, 30, 700, 500);
        final ViewerFrame first = edt(() -> new ViewerFrame(null, null, prefs));
        edt(() -> {
            first.setBounds(bounds);
            first.loadFile(a, true);
            // The first frame is shut down completely before the second is built. Whatever the
            // second frame shows must therefore come from the preferences node.
            first.closeViews();
            first.dispose();
            return null;
        });
        final ViewerFrame second = edt(() -> new ViewerFrame(null, null, prefs));
        assertEquals(bounds, edt(second::getBounds));
        // The recent-file item carries the full path as its text. Clicking it must reopen the file
        // in a tab titled with the bare file name.
        final JMenuItem item = edt(() -> findItem(second.getJMenuBar(), a));
        assertNotNull(item, "the file opened before is listed");
        assertEquals(List.of("a.dxf"), edt(() -> {
            item.doClick();
            return titles(ViewerStartTest.find(second, TabbedViewPane.class));
        }));
        edt(() -> { second.dispose(); return null; });
    }

    @Test
    void importReadsBackWhatExportWrote() throws Exception {
        final String a = drawing("a.dxf");
        final String b = drawing("b.dxf");
        final String xml = dir.resolve("settings.xml").toString();
        final ViewerFrame frame = edt(() -> new ViewerFrame(null, null, prefs));
        edt(() -> { frame.loadFile(a, true); frame.exportPrefsTo(xml); return null; });
        edt(() -> { frame.loadFile(b, true); return null; });
        frame.importPrefsFrom(xml);
        assertNotNull(edt(() -> findItem(frame.getJMenuBar(), a)));
        // b was opened after the export. Its absence shows that the import replaced the whole
        // recent list rather than adding to it.
        assertNull(edt(() -> findItem(frame.getJMenuBar(), b)), "the imported list replaces the newer one");
        edt(() -> { frame.dispose(); return null; });
    }

    @Test
    void closeOthersKeepsTheSelectedTab() throws Exception {
        final ViewerFrame frame = edt(() -> new ViewerFrame(null, null, null));
        for (String name : List.of("a.dxf", "b.dxf", "c.dxf")) {
            final String file = drawing(name);
            edt(() -> { frame.loadFile(file, true); return null; });
        }
        assertEquals(List.of("b.dxf"), edt(() -> {
            final TabbedViewPane tabs = ViewerStartTest.find(frame, TabbedViewPane.class);
            // With tabs a, b and c, index 1 selects b, so only b may remain.
            tabs.setSelectedIndex(1);
            tabs.closeOtherTabs();
            return titles(tabs);
        }));
        edt(() -> { frame.dispose(); return null; });
    }

    private String drawing(String name) throws Exception {
        return Files.write(dir.resolve(name), DXF.getBytes(StandardCharsets.US_ASCII)).toString();
    }

    /**
     * FutureTask captures the step's result or exception, and invokeAndWait blocks until the step
     * has run on the event dispatch thread. get then returns the result, or rethrows a failure
     * wrapped in an ExecutionException.
     */
    private static <T> T edt(Callable<T> step) throws Exception {
        final FutureTask<T> task = new FutureTask<>(step);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    private static List<String> titles(TabbedViewPane tabs) {
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleAt(i));
        }
        return titles;
    }

    private static JMenuItem findItem(MenuElement element, String text) {
        // Menus are never matches themselves but are still searched. The first matching leaf item
        // found depth first is returned; null means none matched.
        if (element instanceof JMenuItem && !(element instanceof JMenu) && text.equals(((JMenuItem) element).getText())) {
            return (JMenuItem) element;
        }
        for (MenuElement child : element.getSubElements()) {
            final JMenuItem found = findItem(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
