package de.torrino.ac.database;

import java.util.HashSet;
import java.util.Set;

public abstract class SeenTracker implements DbVisitor {

    /**
     * Handles are compared with their own equals and hashCode. A tracker remembers every handle
     * for its whole lifetime.
     */
    private final Set<Handle> visited = new HashSet<>();

    /**
     * Marks the object's handle as visited.
     *
     * @param next the object to go into
     * @return whether the object was not visited before
     */
    protected boolean tryVisit(final DxfObject<?> next) {
        // Each handle is accepted once per tracker instance, so a new pass needs a new tracker.
        Handle key = next.getHandle();
        if (!visited.contains(key)) {
            visited.add(key);
            return true;
        } else {
            return false;
        }
    }
}
