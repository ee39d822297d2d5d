package de.torrino.ac.database;

import java.util.AbstractMap;

/**
 * Named entities handed to a model to be drawn on top of a drawing's own entities.
 */
public final class Records {
    /**
     * Only holds Entry and is never instantiated.
     */
    private Records() {
    }

    /**
     * One record: a name and the entity it stands for.
     */
    public static class Entry extends AbstractMap.SimpleImmutableEntry<String, Entity<?>> {
        /**
         * Creates a record of the entity under the name.
         */
        public Entry(final String name, final Entity<?> entity) {
            // The entry is immutable: setValue throws UnsupportedOperationException.
            super(name, entity);
        }
    }
}
