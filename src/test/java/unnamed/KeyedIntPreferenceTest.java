/*
 * Checks KeyedIntPreference against a java.util.prefs node. save writes the value under its key
 * and load reads it back. Loading a missing key restores the default and tells property listeners
 * of every value change.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class KeyedIntPreferenceTest {
    /**
     * Each test instance gets its own node, named with nanoTime, so stored values do not leak
     * between runs; removeNode deletes it afterwards.
     */
    private final Preferences node = Preferences.userRoot().node("intpreference2-test-" + System.nanoTime());

    @AfterEach
    void removeNode() throws BackingStoreException {
        node.removeNode();
    }

    @Test
    void savesAndLoadsUnderItsKey() {
        final KeyedIntPreference stored = new KeyedIntPreference("DIVIDER", -1);
        stored.setValue(120);
        stored.save(node);
        // 0 is only the fallback here, so reading 120 proves that save wrote the key.
        assertEquals(120, node.getInt("DIVIDER", 0));

        final KeyedIntPreference loaded = new KeyedIntPreference("DIVIDER", -1);
        loaded.load(node);
        assertEquals(120, loaded.getValue());
    }

    @Test
    void loadsDefaultWhenNothingIsStoredAndTellsListeners() {
        final KeyedIntPreference setting = new KeyedIntPreference("MISSING", 7);
        final List<Object> seen = new ArrayList<>();
        setting.addPropertyListener(e -> seen.add(e.getNewValue()));
        setting.setValue(3);
        setting.load(node);
        assertEquals(7, setting.getValue());
        // Listeners saw 3 from setValue, then 7 when load found no stored value and fell back to
        // the default.
        assertEquals(List.of(3, 7), seen);
    }
}
