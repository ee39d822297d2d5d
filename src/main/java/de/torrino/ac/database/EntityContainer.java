package de.torrino.ac.database;

import unnamed.Countable;

/**
 * Interface for containers of an {@link Entity} list.
 *
 * @param <E> the element type of the list
 */
public interface EntityContainer<E extends Entity<E> & FontHolder> extends FontHolder {

    /**
     * @return the entity list
     */
    Countable<Entity.ScaledValue<E, FontHolder>> getEntityList();
}
