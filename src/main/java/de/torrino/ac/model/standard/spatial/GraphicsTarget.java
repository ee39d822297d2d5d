package de.torrino.ac.model.standard.spatial;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import de.torrino.ac.model.standard.ModelWriter;

import unnamed.Bounds3D;
import unnamed.HintApplier;
import unnamed.PolylineCurve;
import unnamed.PathBuilder;
import unnamed.Shapes;
import unnamed.Point3;
import unnamed.StrokeCache;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;

/**
 * Renderer which writes into a graphics context,
 * applying rendering hints from a {@link HintApplier}.
 * <p>Optionally, a {@link ModelWriter} can be provided for text.
 *
 */
public class GraphicsTarget extends RectangleRegion
{
	/**
	 * Create a geometry writer
	 *
	 * @param graphics the graphics context to write into
	 * @param hints    the hints to apply onto the graphics context
	 */
	public GraphicsTarget(final Graphics2D graphics, final HintApplier hints)
	{
		this(graphics, hints, null);
	}

	/**
	 * Create a geometry writer with text renderer
	 *
	 * @param graphics the graphics context to write into
	 * @param hints    the hints to apply onto the graphics context
	 * @param writer   the text renderer to use
	 */
	public GraphicsTarget(final Graphics2D graphics, final HintApplier hints, final ModelWriter writer)
	{
		this(graphics, hints, writer, true, false);
	}

	/**
	 * Create a geometry writer
	 *
	 * @param graphics  the graphics context to write into
	 * @param appearance      the hints to apply onto the graphics context
	 * @param writer    the text renderer to use
	 * @param filterDrawnShapes When <code>true</code> filled shapes also get their outline drawn,
	 * 						    unless the line width is <code>0</code>
	 * @param antiAliased      flag passed on when drawing shape geometries
	 */
	public GraphicsTarget(final Graphics2D graphics, final HintApplier appearance, final ModelWriter writer, final boolean filterDrawnShapes, final boolean antiAliased)
	{
		// The clip is read once from the caller's context, so later clip changes are not seen.
		// Without a clip, getClipBounds yields null.
		super(graphics.getClipBounds());
		// Drawing uses a copy of the context, so color, stroke and hint changes do not reach the
		// caller's Graphics2D.
		this.graphics = (Graphics2D) graphics.create();
		this.appearance = appearance;
		this.textRenderer = writer;
		this.fillShapes = filterDrawnShapes;
		this.antiAliased = antiAliased;
	}

	@Override
	public void drawLine(final Point3 start, final Point3 end, final Color color, final double pixelWidth)
	{
		graphics.setColor(color);
		applyStroke(pixelWidth);
		// The int cast truncates toward zero. For example, 2.9 draws at 2 and -2.9 at -2.
		graphics.drawLine((int) start.getX(), (int) start.getY(), (int) end.getX(), (int) end.getY());
	}

	@Override
	public void drawPoints(final PolylineCurve<?> points, final Color color, final double pixelWidth)
	{
		graphics.setColor(color);
		applyStroke(pixelWidth);

		final int pointCount = points.size();
		// The buffers grow to twice the needed size and never shrink. For example, 1500 points
		// give 3000-entry arrays, so slightly larger paths don't reallocate.
		if(this.xPoints.length < pointCount)
		{
			this.xPoints = new int[2*pointCount];
			this.yPoints = new int[2*pointCount];
		}
		for(int i = 0; i < pointCount; ++i)
		{
			final Point3 p = points.get(i);
			this.xPoints[i] = (int) p.getX();
			this.yPoints[i] = (int) p.getY();
		}
		// A closed path with fewer than 3 points is not drawn as a polygon. A single point becomes
		// a zero-length line, and two points become a polyline.
		if(points.isClosed() && pointCount >= 3)
		{
			graphics.drawPolygon(this.xPoints, this.yPoints, pointCount);
		}
		else if(pointCount == 1)
		{
			graphics.drawLine(xPoints[0], yPoints[0], xPoints[0], yPoints[0]);
		}
		else
		{
			graphics.drawPolyline(this.xPoints, this.yPoints, pointCount);
		}
	}

	@Override
	public void drawEdge(final Point3 pivot, final Vector3D direction, final boolean segment, final Color color, final double pixelWidth)
	{
		// The segment is clipped to this region. A null result means nothing is visible, and color
		// and stroke are then left untouched.
		final Line2D edge = Shapes.clipSegment(pivot, direction, segment, this.bounds);
		if(edge != null)
		{
			graphics.setColor(color);
			applyStroke(pixelWidth);
			graphics.draw(edge);
		}
	}

	@Override
	public void drawShape(final TransformedShape<?> shape, final Color color, final double pixelWidth)
	{
		graphics.setColor(color);
		final PathBuilder path = shape.toPath();
		// Only shapes with the fill flag are filled. Their outline is skipped when fillShapes is false or
		// the width is 0. Unfilled shapes are only outlined.
		if(shape.isFilled())
		{
			beginPaint();
			this.graphics.fill(path);
			if(!this.fillShapes || pixelWidth == 0)
			{
				return; // We may omit the stroke now
			}
		}
		applyStroke(pixelWidth);
		this.graphics.draw(shape.toPath());
	}

	@Override
	public void draw(final ShapeGeometry geo)
	{
		geo.draw(this.graphics, this.antiAliased);
	}

	@Override
	public boolean canDrawText()
	{
		return this.textRenderer != null;
	}

	@Override
	public void drawText(final String text, final Transform location, final Bounds3D modifiers)
	{
		// Callers must check canDrawText first. With assertions off, a missing renderer throws
		// NullPointerException.
		assert this.textRenderer != null;
		this.textRenderer.drawText(text, location, modifiers);
	}

	@Override
	public Transform getDefaultTransform()
	{
		return Transform.IDENTITY;
	}

    /**
     * Set the width of the stroke
     * @param w the new value for all subsequent strokes
     */
    protected void setLineWidth(final double w)
    {
        // Strokes come from a per-instance cache by width. NoStrokeRenderer overrides this to keep
        // the current stroke.
        graphics.setStroke(stroker.strokeForWidth(w));
    }

	/**
	 * The drawing flag makes repeated calls no-ops, so restore and apply alternate and neither
	 * runs twice in a row.
	 */
	protected void beginPaint()
	{
		if(!drawing)
		{
			drawing = true;
			appearance.restore(this.graphics);
		}
	}

	public void endPaint()
	{
		if(drawing)
		{
			drawing = false;
			appearance.apply(this.graphics);
		}
	}

	/**
     * Applies a new line width
     * @param w the new value for all subsequent strokes
     */
    protected void applyStroke(final double w)
    {
        // A positive width enters the painting state, and a zero or negative width leaves it by
        // applying the hints. The width is set in both cases.
        if(w > 0)
        {
	        beginPaint();
        }
        else
        {
			endPaint();
		}

        setLineWidth(w);
    }

	private final Graphics2D graphics;
	private final HintApplier appearance;
	private boolean drawing;
	private int[] xPoints = new int[1024];
	private int[] yPoints = new int[1024];
	private final StrokeCache stroker = new StrokeCache();
	private final ModelWriter textRenderer;
	private final boolean antiAliased;
	private final boolean fillShapes;
}
