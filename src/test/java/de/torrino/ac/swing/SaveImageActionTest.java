/*
 * Checks the texts of the image-saving actions: createActions gives one action per image suffix,
 * and a single action rebuilds its tooltip when its locale changes. The stub host answers the
 * directory and dialog-settings queries but throws on any save, so nothing is written. The bundle
 * loaded once before all tests supplies the English and German texts.
 */
package de.torrino.ac.swing;

import de.torrino.i18n.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Action;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import unnamed.FileSetting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SaveImageActionTest {

    /** A host which writes nothing; the tests only look at the actions' texts. */
    private static final ExportHost HOST = new ExportHost() {
        @Override
        public File getDirectory() {
            return new File(".");
        }

        @Override
        public FileSetting getDialogSettings() {
            return null;
        }

        @Override
        public void saveImage(String name, String formatName) {
            throw new AssertionError("not written in this test");
        }
    };

    @BeforeAll
    static void loadTexts() {
        // The expected English and German strings below come from this bundle.
        Messages.addBundle("de.torrino.ac.swing.CaffViewerResourceBundle");
    }

    @Test
    void oneActionForEachImageSuffixInOrder() {
        final SaveImageAction[] actions = SaveImageAction.createActions(HOST, Locale.ENGLISH);
        final List<String> names = new ArrayList<>();
        for (SaveImageAction action : actions) {
            names.add((String) action.getValue(Action.NAME));
        }
        assertTrue(names.contains("PNG ..."), names.toString());
        final List<String> sorted = new ArrayList<>(names);
        // A null comparator sorts by natural String order, so the actions must already come out
        // alphabetically by name. The next assertion rejects duplicate names.
        sorted.sort(null);
        assertEquals(sorted, names);
        assertEquals(names.size(), names.stream().distinct().count());
    }

    @Test
    void formatStaysInTheTextsWhenTheLocaleChanges() {
        final SaveImageAction png = new SaveImageAction(HOST, "png", Locale.ENGLISH);
        assertEquals("Save the current view as an image in PNG format", png.getValue(Action.SHORT_DESCRIPTION));
        // Switching to German must rebuild the short description with the format name PNG still in
        // it.
        png.setLocale(Locale.GERMAN);
        assertEquals("Ansicht als PNG-Format speichern", png.getValue(Action.SHORT_DESCRIPTION));
        assertNotNull(png.getValue(Action.NAME));
    }
}
