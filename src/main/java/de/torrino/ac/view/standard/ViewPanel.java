package de.torrino.ac.view.standard;

import de.torrino.cad.Drawing;
import de.torrino.ac.model.standard.ContainerNode;
import de.torrino.ac.model.standard.spatial.SpatialElement;
import de.torrino.ac.view.HistoryNavigator;
import de.torrino.ac.view.ReductionPolicy;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.MutablePoint;
import unnamed.OrderedPair;

/**
 * An interactive view of a frame
 * <p/>
 *
 */
public interface ViewPanel extends HistoryNavigator, ReductionPolicy {

    /**
     * Shared zero-length array; being empty, it can be handed out to any number of callers.
     */
    ContainerNode[] NO_SELECTION = new ContainerNode[0];
    
    /**
     * Cursors shared by all views, taken from the predefined AWT cursors.
     */
    Cursor DEFAULT_CURSOR       = Cursor.getDefaultCursor();
    Cursor CROSSHAIR_CURSOR     = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    Cursor MOVE_CURSOR          = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    Cursor HAND_CURSOR          = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    Cursor SCALE_CURSOR         = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
    Cursor ROTATE_CURSOR        = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);


    /**
     * Go forward to the view state undone last.
     */
    void redo();

    /**
     * Go back to the previous view state.
     */
    void undo();

    /**
     * Redo all view states that were undone.
     */
    default void completeAll() {
        // hasNext, inherited from HistoryNavigator, turns false once no undone state is left.
        while(hasNext()) {
            redo();
        }
    }

    /**
     * Repaint the view content
     */
    void repaint();

    /**
     * Reset display, purging all cached content
     */
    void reset();

    /**
     * Show a dedicated frame
     *
     * @param frame the frame to show
     */
    void showRect(Rectangle2D frame);

    /**
     * Center this view at a given point
     *
     * @param center the center point for this view.
     */
    void centerAt(Point center);

    /**
     * Sets the zoom factor for this view.
     *
     * @param zoom zoom factor or 1.0 for 1:1
     */
    void setZoom(double zoom);

    /**
     * @return the current zoom factor
     */
    double getZoom();

    /**
     * Display the marker of the zoom and rotation pivot in the middle of the view
     *
     * @param v <tt>true</tt> if the pivot marker should be visible
     */
    void setPivotIndicatorVisible(boolean v);

    /**
     * Show a given message string
     *
     * @param msg the current message
     */
    void showMessage(String msg);

    /**
     * @return the color that selection and zoom rectangles are drawn in over the view
     */
    Color getBackground();

    /**
     * Sets the cursor shown over the view; the constants above cover the common cases.
     */
    void setCursor(final Cursor cursor);

    Cursor getCursor();

    /**
     * We can also scroll this sheet
     *
     * @param x             X coordinate to scroll to
     * @param y             Y coordinate to scroll to
     * @param slide if <code>true</code>, the view will scroll in a smooth way
     */
    void setScrollPosition(final int x, final int y, final boolean slide);

    /**
     * Inform the view that an external animator is running. Disable update while animating
     * @param active <code>true</code> if disabling update, <code>false</code> if it makes sense to update again
     */
    void setAnimating(final boolean active);

    /**
     * Zoom to the given rectangle
     * @param target the rectangle to show
     */
    void zoomToRect(final Rectangle2D target, final boolean animate, boolean lighter);

    /**
     * @return the active frame or <tt>null</tt>
     */
    Presenter getViewFrame();

    /**
     * @return the size of the view window
     */
    default Dimension getViewSize() {
        // Only width and height of the visible bounds are used and the origin is dropped, so a
        // scrolled view reports the same size as an unscrolled one.
        final Rectangle r = getVisibleBounds();
        return new Dimension(r.width, r.height);
    }


    /**
     * getViewSize is derived from this, so an implementation needs to supply only these bounds.
     */
    Rectangle getVisibleBounds();

    /**
     * Zoom into the current view by a given factor 
     * @param factor zoom factor
     * @param fixpoint the position to keep constant
     */
    void zoomAtPoint(final double factor, final Point fixpoint, boolean animate);

    /**
     * Zoom around a fix point in screen coordinates.
     * @param zoom zoom factor
     * @param fixpoint point to keep
     * @param sloppy
     */
    void zoomAround(double zoom, MutablePoint fixpoint, boolean sloppy);

    /**
     * Start the rendering, as defined by our current settings
     * @param withGeometry <tt>true</tt> if the content must be rendered anew, <tt>false</tt> to only repaint it
     */
    void updateView(boolean withGeometry);

    /**
     * @return the duration of a frame
     */
    long getFrameDuration();

    /**
     * @return the frame time limit, negative for no limit
     */
    long getFrameLimit();

    /**
     * Clears everything which is rendered and re-start again
     */
    void flush();

    /**
     * Set the fill mode to use
     * @param fillMode the fill mode to apply
     */
    void setFillMode(FillMode fillMode);

    /**
     * @return the fill mode currently set
     */
    FillMode getFillMode();

    /**
     * @return <tt>true</tt> if invisible elements are drawn as well
     */
    boolean isShowInvisible();

    /**
     * Switches the drawing of invisible elements.
     * @param show if <tt>true</tt>, invisible elements and edges are drawn
     */
    void setShowInvisible(final boolean show);

    /**
     * Write the current view configuration
     * @param out the stream to write to
     * @throws java.io.IOException if output fails
     */
    void save(OutputStream out) throws IOException;

    /**
     * Load a view configuration and apply its data
     * @param in the stream to read from
     * @throws java.io.IOException if input fails
     */
    void load(InputStream in) throws IOException;

    /**
     * @return the palette associated with this view
     */
    SymbolPalette getPalette();

    /**
     * The drawables of this view, each paired with a spatial element.
     */
    Iterable<OrderedPair<Drawing, SpatialElement>> getDrawables();

    /**
     * @param visitor an ElementVisitor to be called
     */
    void addElementVisitor(ElementVisitor visitor);

    /**
     * The view's own mouse handling; MouseDispatcher passes it every event that no tool consumed.
     */
    MouseEventListener getMouseListener();

    /**
     * The way line weights are drawn.
     */
    LineWeightStyle getLineWeightMode();

    /**
     * Sets the way line weights are drawn.
     */
    void setLineWeightMode(LineWeightStyle lineWeightMode);

    /**
     * Whether line weights are drawn at all.
     */
    boolean isLineWeightEnabled();

    /**
     * Switches the drawing of line weights.
     */
    void setLineWeightEnabled(boolean enabled);

    /**
     * Whether everything is drawn in one color.
     */
    boolean isMonochrome();

    /**
     * Switches drawing everything in one color.
     */
    void setMonochrome(boolean monochrome);
}
