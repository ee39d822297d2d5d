package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.Labeled;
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
	Labeled getLabel();
}
