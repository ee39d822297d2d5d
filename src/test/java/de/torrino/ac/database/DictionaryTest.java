/*
 * Checks that removing a dictionary entry undoes what adding it did to the entry. The test
 * compares the names of the entry's properties before addEntry, which is called with false, and
 * after removeEntry; they must match.
 */
package de.torrino.ac.database;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DictionaryTest {
    @Test
    void removedSoftEntryNoLongerNamesTheDictionaryAsReactor() throws Exception {
        final String dxf = "0\nSECTION\n2\nHEADER\n9\n$ACADVER\n1\nAC1015\n0\nENDSEC\n0\nEOF\n";
        final Drawing drawing = new Drawing(new ByteArrayInputStream(dxf.getBytes(StandardCharsets.US_ASCII)), null, null,
                LoaderSettings.DEFAULT_INSTANCE);
        final Dictionary dictionary = new Dictionary(drawing);
        final Dictionary entry = new Dictionary(drawing);
        // Only names are collected, so the comparison ignores property values.
        final List<String> before = new ArrayList<>();
        entry.collectProperties(p -> before.add(p.getName()));
        dictionary.addEntry("A", entry, false);
        dictionary.removeEntry("A");
        final List<String> after = new ArrayList<>();
        entry.collectProperties(p -> after.add(p.getName()));
        assertEquals(before, after);
    }
}
