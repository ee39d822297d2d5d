package de.torrino.ac.view.standard.spatial;

import de.torrino.ac.model.standard.spatial.SpatialContainer;
import de.torrino.ac.model.standard.spatial.SpatialFactory2;
import de.torrino.ac.model.standard.spatial.SpatialItem;
import de.torrino.ac.view.ViewportHolder;
import de.torrino.ac.view.standard.ViewPanel;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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

    /**
     * Sets whether the mouse wheel zooms the other way round.
     * @param inverted if <code>true</code>, rolling away from the user zooms out.
     */
    void setInvertWheel(boolean inverted);
    
    /**
     * Writes the current view state (camera, zoom and clipping) to a stream.
     * @param out the stream to write to
     * @throws IOException on write errors
     */
    void writeState(OutputStream out) throws IOException;

    /**
     * Restores a view state written by {@link #writeState}.
     * @param in the stream to read from
     * @throws IOException on read errors or when the stream holds no view state
     */
    void readState(InputStream in) throws IOException;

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
