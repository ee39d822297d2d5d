package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.DbRecord;
import de.torrino.util.measure.Length;

import java.util.Set;

/**
 * A spatial element that shows other content through a viewport with its own layer visibility
 * and an optional border.
 */
public interface ViewportSpatial extends SpatialElement {

    /**
     * Sets whether the viewport border is drawn.
     */
    void setShowBorder(boolean showBorder);

    /**
     * Sets the length reported as the viewport's zoom, or null for the plotter's own.
     */
    void setViewportState(Length viewportState);

    /**
     * Sets the layers that are hidden inside this viewport; null or empty hides none.
     */
    void setHiddenLayers(Set<DbRecord> hidden);
}
