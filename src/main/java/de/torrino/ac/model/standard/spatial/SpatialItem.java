package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.model.standard.DocumentModel;

/*
 * <p>Spatial Item.</p>
 * <p>A spatial item provides a SpatialElement, a Label and a hidden flag.</p>
 */
public interface SpatialItem extends DocumentModel {
	/**
	 * Tells whether the item is hidden.
	 */
	boolean isHidden();
	SpatialElement getNode();
	/**
	 * Returns the object that labels the item, such as its layout or viewport, or null.
	 */
	Object getLabel();
}
