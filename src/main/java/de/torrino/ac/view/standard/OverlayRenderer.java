package de.torrino.ac.view.standard;

import de.torrino.ac.database.DbRecord;
import de.torrino.ac.model.standard.DocumentModel;
import de.torrino.ac.view.ColorFilter;
import de.torrino.ac.view.OverlayPainter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.LinkedList;
import java.util.List;

import unnamed.Bounds3D;

/**
 * A {@link Painter} that renders a model onto a component ({@link Presenter}).
 */
public abstract class OverlayRenderer implements Painter, Presenter {

	protected static final DbRecord[] EMPTY_ITEMS = new DbRecord[0];

	private final List<ModelChangeListener> modelListeners = new LinkedList<>();
	private final List<ModelViewChangeListener> viewListeners = new LinkedList<>();

	private final List<OverlayPainter> overlays = new LinkedList<>();
	private final List<OverlayPainter> topOverlays = new LinkedList<>();
	private final List<ColorFilter> colorFilters = new LinkedList<>();

	private long lastRenderTime;
	private boolean enabled = true;

	/**
	 * Returns the Component containing the model view.
	 *
	 * @return the Component containing the model view.
	 */
	@Override
	public abstract Component getComponent();

	@Override
	public void addOverlay(OverlayPainter overlayPainter, boolean top) {
		if (top) {
			if (!topOverlays.contains(overlayPainter)) {
				topOverlays.add(overlayPainter);
			}
		} else {
			if (!overlays.contains(overlayPainter)) {
				overlays.add(overlayPainter);
			}
		}
	}

	@Override
	public void removeOverlay(OverlayPainter overlay, boolean top) {
		if (top) {
			topOverlays.remove(overlay);
		} else {
			overlays.remove(overlay);
		}
	}

	/**
	 * Returns the size of the component.
	 *
	 * @return the size of the component.
	 */
	public abstract Rectangle getBounds();

	/**
	 * Renders the model onto a component, including the overlays.
	 *
	 * @param g the graphics where the rendered
	 *          model must be painted onto.
	 */
	public void paintView(Graphics g) {
		// Flags 3 request both pixel access and overlay painting for the full bounds.
		render(g, getBounds(), 3, false);
	}

	/**
	 * Renders the view onto the necessary areas of the Graphics.
	 * Calls {@link #drawOverlay}.
	 * @param g the Graphics to render onto
	 * @param clip the bounds of rendering
	 * @param flags bit 1: pixel access, bit 2: paint overlays
	 * @param topOverlays passed on to the overlay painters
	 */
	private void render(Graphics g, Rectangle clip, int flags, boolean topOverlays) {
		long t0 = System.currentTimeMillis();
		// A separate child Graphics is used for rendering and disposed before drawing, so state
		// set by renderImage does not leak into the overlay pass.
		Graphics g2 = g.create(clip.x, clip.y, clip.width, clip.height);
		Dimension size = new Dimension(clip.width, clip.height);

		Image image = renderImage(g2, size, (flags & 1) != 0, false);
		g2.dispose();

		Graphics g3 = g.create(clip.x, clip.y, clip.width, clip.height);

		// draw pixel image
		if (image != null) {
			g3.drawImage(image, 0, 0, getComponent());
		}

		// Only normal overlays are painted here; the boolean argument is forwarded as the
		// antialiasing flag.
		if ((flags & 2) != 0) {
			drawOverlay(g3, size, topOverlays);
        }
		g3.dispose();
		// Measures the time for the whole pass, including overlays; getLastRenderTime adds the
		// subclass's own time to it.
		lastRenderTime = System.currentTimeMillis() - t0;
	}

	protected abstract Image renderImage(final Graphics g,
	                                     final Dimension clip,
	                                     final boolean usePixelAccess,
	                                     boolean editEntities);

	protected abstract long getRenderTime();

	protected void paintTopOverlays(Graphics g, Dimension size, boolean antialiased) {
		for (OverlayPainter op : topOverlays) {
			Graphics g3 = g.create();
			// try/finally disposes the child Graphics even when a top overlay throws.
			try {
				op.paintOverlay(g3, size, antialiased);
			} finally {
				g3.dispose();
			}
		}
	}

	/**
	 * Unlike the top overlays, a throwing painter here leaves its child Graphics undisposed and
	 * stops the remaining overlays.
	 */
	protected void drawOverlay(Graphics g, Dimension size, boolean antialiased) {
		for (OverlayPainter op : overlays) {
			Graphics g3 = g.create();
			op.paintOverlay(g3, size, antialiased);
			g3.dispose();
		}
	}

	/**
	 * Filters apply in insertion order, each receiving the previous result; with no filters the
	 * input is returned as is.
	 */
	public Bounds3D attributesOf(Bounds3D as) {
		for (ColorFilter cf : colorFilters) {
			as = cf.filter(as);
		}
		return as;
	}

	/**
	 * Returns the attributes after all color filters were applied.
	 * @return the filtered output of {@link #getAttributes()}
	 */
	public Bounds3D renderOverlayed() {
		Bounds3D as = getAttributes();
		return attributesOf(as);
	}

	@Override
	public Image createImage(int flags) {
		Rectangle r = getBounds();
		Dimension clip = new Dimension(r.width, r.height);
		// The image size follows the current bounds; the returned image is not passed through the
		// overlays.
		Image image = getComponent().createImage(clip.width, clip.height);
		Graphics g = image.getGraphics();
		Image rendered = renderImage(g, clip, (flags & 1) != 0, false);
		if (rendered != null) {
			g.drawImage(rendered, 0, 0, getComponent());
		}
		g.dispose();

		return image;
	}

	/**
	 * Estimates the last rendering time in ms.
	 * @return the last rendering time in ms.
	 */
	public long getLastRenderTime() {
		return getRenderTime() + lastRenderTime;
	}

	/**
	 * @see Presenter#addModelListener
	 */
	@Override
	public void addModelListener(ModelChangeListener listener) {
		modelListeners.add(listener);
	}

	/**
	 * Notifies all registered listeners about a change of the
	 * model.
	 */
	protected void fireModelChanged() {
		for (ModelChangeListener ml : modelListeners) {
			ml.modelChanged(this);
		}
	}

	/**
	 * @see Presenter#addModelViewListener
	 */
	@Override
	public void addModelViewListener(ModelViewChangeListener listener) {
		viewListeners.add(listener);
	}

	/**
	 * Notifies all registered listeners about a change of the
	 * view.
	 */
	protected void fireViewChanged(DocumentModel newModel) {
		for (ModelViewChangeListener vl : viewListeners) {
			vl.modelViewChanged(this, newModel);
		}
	}
}
