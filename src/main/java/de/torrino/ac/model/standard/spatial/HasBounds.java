package de.torrino.ac.model.standard.spatial;

import unnamed.AttributeSet;

/**
 * An interface for objects that have bounds which can be queried.
 */
public interface HasBounds {
    /**
     * Return the bounds of this object.
     *
     * @return the bounds
     */
    AttributeSet getBounds();
}
