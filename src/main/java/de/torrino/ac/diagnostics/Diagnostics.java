package de.torrino.ac.diagnostics;

import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects problems found while working with a drawing, such as references that do not lead to an object of the
 * expected type.
 */
public final class Diagnostics {
    /**
     * Static, so it is shared by every drawing and thread; it is never cleared and grows with
     * every report.
     */
    private static final List<String> unresolved = Collections.synchronizedList(new ArrayList<>());

    private Diagnostics() {
    }

    /**
     * Records that the object with the given handle could not be resolved to the wanted type.
     *
     * @param handleName the handle of the object, as text
     * @param wanted     the type that was asked for
     */
    public static void reportUnresolved(final String handleName, final Class<?> wanted) {
        // An entry reads like "1F -> Layer"; a null wanted type throws here.
        final String entry = handleName + " -> " + wanted.getSimpleName();
        unresolved.add(entry);
        Debug.message("Unresolved reference: %0", entry);
    }

    /**
     * Returns the unresolved references recorded so far, each as "handle -> type".
     */
    public static List<String> getUnresolved() {
        // Copying under the list's own lock gives a snapshot that later reports do not change.
        synchronized (unresolved) {
            return new ArrayList<>(unresolved);
        }
    }
}
