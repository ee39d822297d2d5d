/*
 * Checks how LoaderPanel turns exceptions into localized messages, and when a loader row counts as
 * finished.
 */
package de.torrino.ac.view.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.torrino.cad.Document;

import de.torrino.i18n.Messages;

import java.io.FileNotFoundException;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Error texts of the loader come from the base bundle of the basic Swing view. */
class LoaderPanelTest {

    @Test
    void errorsAreTranslatedByClassOrFallBack() {
        // Registers the bundle that the expected texts come from before any lookup is made.
        Messages.addBundle("de.torrino.ac.view.swing.SwingBasicResourceBundle");
        // A FileNotFoundException gets its own text with the message appended. Any other exception
        // class falls back to a generic text that shows both the message and the class name.
        assertEquals("File not found: a.dxf",
                LoaderPanel.localizedError(Locale.ROOT, new FileNotFoundException("a.dxf")));
        assertEquals("An error occurred: bad (java.lang.IllegalStateException)",
                LoaderPanel.localizedError(Locale.ROOT, new IllegalStateException("bad")));
    }

    @Test
    void aClosedGroupDoesNotFinishTheLoad() {
        final LoaderPanel panel = new LoaderPanel();
        final Document row = panel.addLoader("a.dxf");
        // Opening and then closing a group on the row must not count as the end of its load.
        row.startGroup();
        row.endGroup();
        assertFalse(panel.allFinished());
    }
}
