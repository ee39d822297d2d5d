package de.torrino.ac.view.standard;

import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.view.OverlayPainter;
import de.torrino.ac.view.ReductionPolicy;

import java.awt.Component;
import java.awt.Image;

import unnamed.Bounds3D;
import unnamed.Transform;

/**
 * Provide access to an active frame
 *
 */
public interface Presenter extends ReductionPolicy {

    /**
     * @return the attributes (bounds and colors) of what this frame shows; color filters are applied on top of them.
     */
    Bounds3D getAttributes();

    /**
     * The AWT component that displays this frame. Overlay views added with addOverlay go in front
     * of existing content unless attached as background.
     */
    Component getComponent();

    /**
     * Attach an overlay view to this frame.
     *
     * @param view the view to attach
     * @param background <tt>true</tt> if the new component should be a background to the existing content
     */
    void addOverlay(OverlayPainter view, final boolean background);

    /**
     * Remove a view from this frame.
     *
     * @param view the view to detach
     * @param background <tt>true</tt> if the component is a background to the existing content
     */
    void removeOverlay(OverlayPainter view, final boolean background);

    /**
     * Repaint this frame
     */
    void repaint();

    /**
     * @param flags render flags (bit 1: pixel access)
     * @return an Image representing the drawing in this context
     */
    Image createImage(int flags);

    /**
     * @return the model context of this frame
     */
    ModelContext getViewContext();

    /**
     * Marks the rendered content as outdated and repaints, so it is drawn anew.
     */
    void invalidate();

    /**
     * @return the bounds and attributes of the displayed model, or <tt>null</tt> without a model
     */
    Bounds3D getSpatialInfo();

    /**
     * @return the transform from the model into the view
     */
    Transform getSelectionFilter();

    /**
     * Attach a change listener to this frame
     *
     * @param listener the listener to attach
     */
    void addModelListener(ModelChangeListener listener);

    /**
     * Attach a change listener to this frame to be informed about view-depending changes
     *
     * @param listener the listener to attach
     */
    void addModelViewListener(ModelViewChangeListener listener);
}
