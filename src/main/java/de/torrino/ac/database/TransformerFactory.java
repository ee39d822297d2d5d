package de.torrino.ac.database;

import unnamed.Transform;

/**
 * An entity that can build its curve geometry for a given transform.
 *
 * @param <C> the type of the curve built
 */
public interface TransformerFactory<C> {

    /**
     * Builds the curve of the entity with the transform applied.
     *
     * @param transform the transform to apply
     * @return the curve, or null if none can be built
     */
    C create(Transform transform);
}
