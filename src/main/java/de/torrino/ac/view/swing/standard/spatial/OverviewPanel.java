package de.torrino.ac.view.swing.standard.spatial;

import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.model.standard.spatial.Painter;
import de.torrino.ac.model.standard.spatial.RenderTarget;
import de.torrino.ac.model.standard.spatial.SpatialSearchable;
import de.torrino.ac.model.standard.spatial.StrokedPainter;
import de.torrino.ac.view.standard.spatial.SpatialCanvas;
import de.torrino.ac.view.swing.standard.ViewPanel;

import java.awt.Dimension;
import java.awt.Point;
import java.util.List;
import java.util.Locale;

import unnamed.Bounds3D;
import unnamed.Point3;
import unnamed.Quaternion;
import unnamed.Renderer;
import unnamed.Vector3D;

/**
 * An overview panel for spatial views.
 * Focusing an item moves and zooms the view so that the item becomes visible.
 */
public class OverviewPanel extends ViewPanel
{
	private final ModelContext model;

	public OverviewPanel(SpatialCanvas view, ModelContext model)
	{
		this(view, model, null);
	}

	public OverviewPanel(SpatialCanvas view, ModelContext model, Locale locale)
	{
		super(locale);
		this.model = model;
		setPresenter(new ViewportListener(view));
	}

	@Override
	protected ModelContext getModel()
	{
		return model;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	/**
	 * Presenter connecting the overview panel with the spatial view.
	 */
	private class ViewportListener implements ViewPanel.Presenter
	{
		private final SpatialCanvas view;

		private ViewportListener(SpatialCanvas view)
		{
			this.view = view;
		}

		/**
		 * Moves and zooms the view so that the given item is visible.
		 *
		 * @param item the item of interest, that should be focused
		 */
		@Override
		public void focusItem(ViewPanel.ItemContext item)
		{
			SpatialSearchable element = (SpatialSearchable) item.getElement();
			// This painter is used when the view is disabled; otherwise it is recreated after the
			// style change so that it matches the new renderer.
			Painter painter = view.create(RenderTarget.NONE);
			if (view.isEnabled())
			{
				final Quaternion style = element.getRotation();
				if (!style.equals(view.getRenderer()))
				{
					view.setRenderer(style);
				}
				painter = view.create(RenderTarget.NONE);
			}
			// Clipping is switched on before measuring; measureItem measures with a fresh painter
			// instead.
			painter.setIgnoreClip(true);
			Bounds3D set = element.measure(painter, item.getStyle());
			if (set.isValid())
			{
				Dimension viewSize = view.getViewportSize();

				Point3 p0 = set.getStart();
				Point3 p1 = set.getEnd();

				Vector3D dp = p1.vectorFrom(p0);

				// If the item lies inside the viewport and both extents exceed referenceSize, a
				// repaint is all that happens.
				if (
					p0.getX() >= 0 && p1.getX() < viewSize.width && p0.getY() >= 0 &&
						p1.getY() < viewSize.height &&
						Math.min(dp.getX(), dp.getY()) > referenceSize)
				{
					repaint();
				}
				else
				{
					repaint();
					Point3 p = set.getCenter();
					// calculate the new zoom and pan
					final boolean zoom =
						Math.min(dp.getX(), dp.getY()) <= referenceSize ||
							dp.getX() > viewSize.width ||
							dp.getY() > viewSize.height;
					// Moves the item's center to the viewport center.
					view.pan(viewSize.width / 2 - (int) Math.round(p.getX()),
																 viewSize.height / 2 - (int) Math.round(p.getY()),
																 !zoom);

					if (zoom)
					{
						// Example: extents 200 x 50 and referenceSize 100 give 2 and 0.5; the
						// smaller, 0.5, is used, so zoomAtPoint gets 2. With extents 0 x 50 the larger,
						// 0.5, is used.
						final double zoomX = dp.getX() / referenceSize;
						final double zoomY = dp.getY() / referenceSize;
						final double zoomF =
							// get the max scale
							Math.max(zoomX, zoomY);
						// use the smaller scale if both extents are non-zero
						final double zoomF2 = (dp.getX() != 0 && dp.getY() != 0) ?
							Math.min(zoomX, zoomY) : zoomF;

						view.zoomAtPoint(1 / zoomF2, new Point(viewSize.width / 2, viewSize.height / 2), true);
					}
				}
			}
		}

		/**
		 * Draws the given items, highlighting the selected one.
		 *
		 * @param renderer the renderer to paint on
		 * @param items    the items to draw
		 * @param selected the index of the selected item
		 */
		@Override
		public void drawItems(Renderer renderer, List<ViewPanel.ItemContext> items,
							  int selected)
		{
			// Returns before a painter is created.
			if (items.isEmpty())
			{
				return;
			}
			Painter painter = view.create(new StrokedPainter(renderer));

			int index = 0;
			for (ViewPanel.ItemContext i : items)
			{
				SpatialSearchable element = (SpatialSearchable) i.getElement();
				// An index matching no item, such as -1, leaves every item unhighlighted.
				element.paint(painter, i.getStyle(), index == selected ? selectedFill : fill,
							  index == selected ? selectedLine : line);
				index++;
			}
		}

		/**
		 * Measures the item in the current view.
		 *
		 * @param item the item to measure
		 * @return the result of the measurement
		 */
		@Override
		public Bounds3D measureItem(ViewPanel.ItemContext item)
		{
			return ((SpatialSearchable) item.getElement()).measure(view.create(RenderTarget.NONE), item.getStyle());
		}

		@Override
		public SpatialCanvas getView()
		{
			return view;
		}
	}
}
