/*
 * Builds the spatial container for a given drawing.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.cad.Drawing;

public interface SpatialProvider {
	SpatialContainer createFor(Drawing m);
}
