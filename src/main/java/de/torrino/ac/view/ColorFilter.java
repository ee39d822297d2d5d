package de.torrino.ac.view;

import unnamed.AttributeSet;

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
    AttributeSet filter(final AttributeSet appearance);
}
