package de.torrino.ac.view.standard;

import de.torrino.ac.model.standard.ContainerNode;

import java.awt.geom.Rectangle2D;

/**
 * Listens to change events of the visible region, that is the visible part of the screen
 *
 */
public interface VisibleRegionListener {

    /**
     * Called every time the visible region changes
     *
     * @param r        the new visible region
     * @param gridInfo the nodes belonging to the region
     */
    public void regionChanged(Rectangle2D r, ContainerNode[] gridInfo);
}
