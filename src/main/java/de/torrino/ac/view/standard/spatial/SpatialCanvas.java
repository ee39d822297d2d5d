package de.torrino.ac.view.standard.spatial;

import de.torrino.ac.model.standard.spatial.SpatialContainer;
import de.torrino.ac.model.standard.spatial.PainterFactory;
import de.torrino.ac.model.standard.spatial.SpatialItem;
import de.torrino.ac.model.standard.Searchable;
import de.torrino.ac.view.ViewportHolder;
import de.torrino.ac.view.standard.ModelPreparer;
import de.torrino.ac.view.standard.Presenter;
import de.torrino.ac.view.standard.ViewPanel;
import de.torrino.ac.view.standard.VisibleRegionListener;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import unnamed.MutablePoint;
import unnamed.Quaternion;
import unnamed.Transform;

/**
 * A canvas for drawing spatial model objects.
 *
 */
public interface SpatialCanvas
    extends PainterFactory, ViewportHolder, ViewPanel, SpatialViewport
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
     * Sets the line type that the elements of the shown models take where they name none of
     * their own.
     * @param lineType the line type
     */
    void setLineType(de.torrino.ac.database.LineTypeRef lineType);

    /**
     * Moves the view by the given number of pixels.
     * @param x horizontal distance
     * @param y vertical distance
     * @param saveState if <code>true</code>, the view before the move is kept for undo.
     */
    void pan(int x, int y, boolean saveState);

    /**
     * Zooms by a factor, keeping the model point under the pivot in place.
     * @param factor the zoom factor
     * @param pivot the fixed point in viewport pixels
     * @param fillToViewport if <code>true</code>, the model is kept filling the viewport.
     */
    void zoomAtPoint(double factor, Point pivot, boolean fillToViewport);

    /**
     * @return the size of the viewport in pixels
     */
    Dimension getViewportSize();

    /**
     * Tells the canvas that the presenter's viewport got a new size.
     * @param view the presenter
     * @param bounds the new size
     */
    void onViewportResized(Presenter view, Dimension bounds);

    /**
     * Sets the distance in pixels within which a click picks an element.
     * @param radius the pick radius
     */
    void setPickRadius(double radius);

    /**
     * Registers a listener told when the visible region changes.
     * @param listener the listener
     */
    void addViewListener(VisibleRegionListener listener);

    /**
     * Switches zooming with the mouse wheel on or off.
     * @param enabled if <code>true</code>, the wheel zooms.
     */
    void setWheelEnabled(boolean enabled);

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
    void save(OutputStream out) throws IOException;

    /**
     * Restores a view state written by {@link #save}.
     * @param in the stream to read from
     * @throws IOException on read errors or when the stream holds no view state
     */
    void load(InputStream in) throws IOException;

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

    /** @return the preparer applied to the model before it is drawn */
    ModelPreparer getPreparer();

    /** Turns the view back to its default axis. */
    void resetView();

    /** @return the current rotation of the view as a transform */
    Transform getRotationMatrix();

    /** @return the distance in pixels within which a click picks an element */
    double getPickRadius();

    /**
     * Selects the elements within the pick radius of a viewport point.
     * @param point the point in viewport pixels
     */
    void selectAt(Point point);

    /**
     * Selects the elements within a viewport rectangle.
     * @param viewportRect the rectangle in viewport pixels
     */
    void select(Rectangle2D viewportRect);

    /**
     * Switches reduced (fast) rendering on or off.
     * @param enabled if <code>true</code>, rendering is reduced
     */
    void setRenderEnabled(boolean enabled);

    /** Records the current view in the history. */
    void refresh();

    /**
     * Turns the view about its z axis, keeping a viewport point in place.
     * @param angle the angle in radians
     * @param center the fixed point in viewport pixels
     * @param fillToViewport if <code>true</code>, the model is kept filling the viewport
     */
    void rotateAround(double angle, MutablePoint center, boolean fillToViewport);

    /** Zooms and moves the view so the whole model is visible. */
    void fitViewToModel();

    /**
     * Adds the displayed models to a collection.
     * @param models the collection to fill
     */
    void setModels(Collection<Searchable> models);
}
