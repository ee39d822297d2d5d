package de.torrino.ac.model.standard.spatial;

import unnamed.Bounds3D;

/**
 * An interface for objects that have bounds which can be queried.
 */
public interface HasBounds {
    /**
     * Return the bounds of this object.
     *
     * @return the bounds
     */
    Bounds3D getBounds();
}
