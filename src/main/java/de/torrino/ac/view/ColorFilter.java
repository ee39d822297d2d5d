package de.torrino.ac.view;

import unnamed.Bounds3D;

/**
 * Interface describing a filter for appearances.
 *
 */
public interface ColorFilter {
    /**
     * Transforms an appearance.
     *
     * @param appearance the appearance
     * @return the transformed appearance
     */
    Bounds3D filter(final Bounds3D appearance);
}
