package de.torrino.ac.view.standard.spatial;

import de.torrino.ac.model.standard.spatial.SpatialContainer;
import de.torrino.ac.model.standard.spatial.SpatialFactory2;
import de.torrino.ac.model.standard.spatial.SpatialItem;
import de.torrino.ac.view.ViewportHolder;
import de.torrino.ac.view.standard.ViewPanel;

import java.awt.geom.Rectangle2D;

import unnamed.Quaternion;
import unnamed.Transform;

/**
 * A canvas for drawing spatial model objects.
 *
 */
public interface SpatialCanvas
    extends SpatialFactory2, ViewportHolder, ViewPanel, SpatialViewport
{
    /**
     * Calculates the transform for the canvas.
     * @param r the bounds to transform to the canvas.
     * @param border the border offset for the viewport rectangle.
     */
    Transform layoutFor(Rectangle2D r, double border);
    
    /**
     * Set the page number for rendering.
     * @param page the new page number
     */
    void setPage(int page);
    
    /**
     * Set auto-scaling mode on and off.
     * @param autoscale if <code>true</code>, the viewport is sized to fit the model.
     */
    void setAutoScale(boolean autoscale);
    
    /** @return the model that is displayed. */
    SpatialItem getSpatialModel();
	
    /**
     * Sets a filter for rendering.
     * @param filter the filter
     */
    void setFilter(SpatialContainer filter);
    
    /**
     * @param newRenderer the renderer to set
     */
    void setRenderer(Quaternion newRenderer);
    
    /**
     * @return the renderer
     */
    Quaternion getRenderer();
}
