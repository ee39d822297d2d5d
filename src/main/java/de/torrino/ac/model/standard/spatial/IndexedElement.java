package de.torrino.ac.model.standard.spatial;

/**
 * A spatial element that stands for an element kept elsewhere under an index.
 */
public interface IndexedElement extends SpatialElement {
}
