package de.torrino.ac.database;

import java.util.Collection;
import java.util.function.Consumer;

/**
 * Represents an object whose properties can be collected into a {@link java.util.Collection}.
 */
public interface PropertyCollector {

    /**
     * Adds each property to the collection in the order collectProperties reports it.
     */
    default void collectInto(Collection<Property> collector) {
        collectProperties(collector::add);
    }

    /**
     * Collect properties.
     *
     * @param collector consumer of properties
     */
    void collectProperties(Consumer<Property> collector);
}
