/*
 * Stores a divider position in a preferences node of its own and checks that ResultBrowserPanel
 * applies it when loading preferences.
 */
package de.torrino.ac.view.swing.standard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.prefs.Preferences;

import javax.swing.JSplitPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The pick results panel restores its divider from the preferences (needs a screen). */
class ResultBrowserPanelTest {
    /**
     * The nanoTime suffix gives each test instance its own node, and removeNode deletes it after
     * the test, so runs do not see each other's values.
     */
    private final Preferences prefs = Preferences.userRoot().node("de/torrino/test/pick" + System.nanoTime());

    @AfterEach
    void removeNode() throws Exception {
        prefs.removeNode();
    }

    @Test
    void storedDividerPositionIsRestored() {
        prefs.putInt("DIA_PICK_SPLITPOS", 137);
        final ResultBrowserPanel panel = new ResultBrowserPanel(null);
        panel.loadPreferences(prefs);
        // The split pane is taken to be the panel's first component.
        assertEquals(137, ((JSplitPane) panel.getComponent(0)).getDividerLocation());
    }
}
