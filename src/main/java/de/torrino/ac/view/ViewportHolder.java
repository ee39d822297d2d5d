package de.torrino.ac.view;

import unnamed.Transform;

/**
 * An interface for classes that provide a {@link Transform}.
 */
public interface ViewportHolder {
    /**
     * Returns the {@link Transform} of this holder.
     *
     * @return a {@link Transform}
     */
    Transform getViewTransform();
}
