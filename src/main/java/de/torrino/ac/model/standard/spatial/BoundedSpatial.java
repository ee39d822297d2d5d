/*
 * Extends Painter with a resettable hit flag and a bounds query.
 */
package de.torrino.ac.model.standard.spatial;

import java.awt.geom.Rectangle2D;

public interface BoundedSpatial extends Painter {
    void reset();
    boolean hasHit();
    Rectangle2D getBounds();
}
