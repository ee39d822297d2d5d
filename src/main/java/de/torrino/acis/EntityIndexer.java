package de.torrino.acis;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Assigns indexes to entities in the order in which they are first seen.
 */
public class EntityIndexer implements EntityIndex {

    /**
     * Keyed by identity, so equal but distinct entities get separate indexes.
     */
    private final Map<AcisEntity, Integer> indexes = new IdentityHashMap<AcisEntity, Integer>();

    /**
     * Returns the index of an already known entity, or {@code -1} after registering a new one.
     */
    @Override
    public int indexOf(AcisEntity entity) {
        final Integer index = this.indexes.get(entity);
        if (index == null) {
            // Indexes run 0, 1, 2 in first-seen order; the first call for an entity returns -1,
            // later calls return its index.
            this.indexes.put(entity, this.indexes.size());
            return -1;
        } else {
            return index;
        }
    }

    public Map<AcisEntity, Integer> getIndexes() {
        return Collections.unmodifiableMap(this.indexes);
    }
}
