/*
 * Checks that a listener may remove itself from a ListenerCollection during iteration without
 * breaking that pass or skipping the other listeners.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ListenerCollectionTest {

    @Test
    void listenersMayRemoveThemselvesWhileNotified() {
        final ListenerCollection<Runnable> listeners = new ListenerCollection<>(new LinkedList<>());
        final List<String> calls = new ArrayList<>();
        final Runnable once = new Runnable() {
            @Override
            public void run() {
                calls.add("once");
                // Removing during the for-each must not throw or cause "always" to be skipped in
                // the same pass.
                listeners.remove(this);
            }
        };
        listeners.add(once);
        listeners.add(() -> calls.add("always"));
        for (final Runnable r : listeners) {
            r.run();
        }
        for (final Runnable r : listeners) {
            r.run();
        }
        // "once" ran only in the first pass, so one listener remains.
        assertEquals(List.of("once", "always", "always"), calls);
        assertEquals(1, listeners.size());
    }
}
