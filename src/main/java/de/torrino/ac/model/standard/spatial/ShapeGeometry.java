package de.torrino.ac.model.standard.spatial;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.PathIterator;

import unnamed.Affine2D;
import unnamed.Affine2DAs3D;
import unnamed.Bounds3D;
import unnamed.Bounds3DBuilder;
import unnamed.MultiResImage;
import unnamed.OrderedPair;
import unnamed.Point3D;
import unnamed.Transform;
import unnamed.TransformedShape;

/**
 * Style, form and position of a geometry element
 *
 */
public class ShapeGeometry
{
	/**
	 * Create the class without scaling
	 *
	 * @param style     the image to use
	 * @param shape     the shape
	 * @param transform the transformation of the shape
	 */
	public ShapeGeometry(final MultiResImage style, final Shape shape, final Transform transform)
	{
		this(style, shape, transform, 1);
	}

	/**
	 * Create the class
	 *
	 * @param style     the image to use
	 * @param transform the transformation of the shape
	 */
	public ShapeGeometry(final MultiResImage style, final Transform transform)
	{
		// The shape is taken from the style, so style must not be null here.
		this(style, style.getShape(), transform, 1);
	}

	/**
	 * Create the class
	 *
	 * @param style     the image to use
	 * @param shape     the shape
	 * @param transform the transformation of the shape
	 * @param scale        the scale
	 */
	public ShapeGeometry(final MultiResImage style, final Shape shape, final Transform transform, final float scale)
	{
		this.style = style;
		this.shape = shape;
		this.transform = transform;
		this.scale = scale;
	}

	/**
	 * Create a new variant of this geometry with a style scaled for the given segment
	 *
	 * @param factor the segment value
	 * @return the new instance sharing shape and transform
	 */
	public ShapeGeometry forSegment(final int factor)
	{
		// The private constructor rescales the style by the segment value and keeps the current
		// scale. Shape and transform are shared, and the cached path is not carried over.
		return new ShapeGeometry(this, factor, scale);
	}

	/**
	 * Retrieve the style of this element with the scale applied as opacity
	 *
	 * @return the style
	 */
	public MultiResImage getStyle()
	{
		// A new style is derived on each call, with scale passed as opacity. For example, scale
		// 0.5 yields the style at opacity 0.5.
		return style.withOpacity(scale);
	}

	/**
	 * Retrieve the shape
	 *
	 * @return the shape
	 */
	public Shape getShape()
	{
		return shape;
	}

	/**
	 * Retrieve the location of the shape
	 *
	 * @return the location
	 */
	public Transform getTransform()
	{
		return transform;
	}

	/**
	 * Retrieve the scale of this shape
	 *
	 * @return the scale
	 */
	public float getScale()
	{
		return scale;
	}

	/**
	 * Retrieve the path with absolute coordinates
	 *
	 * @return the path
	 */
	synchronized public Bounds3D getPath()
	{
		// The method is synchronized, so concurrent callers build the path only once. All inputs
		// are final, so the cache never needs invalidating.
		if(cachedPath == null)
		{
			final Shape shape = getShape();
			final Bounds3DBuilder builder = new Bounds3DBuilder();
			final Transform t = getTransform();
			// PathIterator fills up to six values per segment, for up to three points of a cubic.
			final double[] coords = new double[6];
			final Point3D point = new Point3D();
			// A null transform yields the shape's own coordinates, and t maps each point
			// afterwards.
			final PathIterator iterator = shape.getPathIterator(null);
			while(!iterator.isDone())
			{
				switch(iterator.currentSegment(coords))
				{
					// Closing a subpath adds no point, so the resulting set does not record
					// closure.
					case PathIterator.SEG_CLOSE:
						break;
					// The cases fall through with no break. A cubic adds its points from
					// coordinates 4/5, then 2/3, then 0/1, and a quad adds 2/3, then 0/1. Within a
					// segment, points are therefore added last to first.
					case PathIterator.SEG_CUBICTO:
						point.set(coords[4], coords[5], 0);
						t.apply(point);
						builder.add(point);
					case PathIterator.SEG_QUADTO:
						point.set(coords[2], coords[3], 0);
						t.apply(point);
						builder.add(point);
					case PathIterator.SEG_LINETO:
					case PathIterator.SEG_MOVETO:
						point.set(coords[0], coords[1], 0);
						t.apply(point);
						builder.add(point);
						break;
				}
				iterator.next();
			}
			cachedPath = builder;
		}
		return cachedPath;
	}

	/**
	 * Create a new instance with the given transform combined with this one's transform
	 *
	 * @param offset the transform to apply
	 * @return a new instance
	 */
	public ShapeGeometry transformed(final Transform offset)
	{
		return new ShapeGeometry(style, getShape(), offset.concat(transform), scale);
	}

	/**
	 * Reduce the scale by a factor.
	 *
	 * @param factor the factor, values of 1 or more return this instance
	 * @return the scaled instance
	 */
	public ShapeGeometry scaled(final float factor)
	{
		// The scale can only shrink, and negative factors clamp to 0. For example, scale 0.8 with
		// factor 0.5 gives 0.4, and with factor -2 gives 0.
		if(factor >= 1)
		{
			return this;
		}
		else
		{
			final float s = Math.max(0, factor);
			return new ShapeGeometry(style, getShape(), transform, scale * s);
		}
	}

	/**
	 * Create the transformed shape
	 *
	 * @return the transformed shape
	 */
	public TransformedShape<?> getBounds()
	{
		// Each call creates a new object over the shared shape and transform.
		return new TransformedShape<>(this.shape, this.transform);
	}

	/**
	 * Returns the transform from the shape's coordinates to the device: the shape's own transform
	 * first, then the given one.
	 *
	 * @param localToDevice the transform from local coordinates to the device
	 * @return the combined transform
	 */
	public Transform getDeviceTransform(final Affine2D localToDevice)
	{
		return new Affine2DAs3D(localToDevice).concatenate(transform);
	}

	/**
	 * Returns the outline shapes of the style with their colors, in the shape's own coordinates.
	 *
	 * @return the colored outlines
	 */
	public Iterable<? extends OrderedPair<Color, Shape>> getColoredShapes()
	{
		return style.getOutlines();
	}

	/**
	 * Paints the style through the shape's transform and the given one, clipped to a shape in the
	 * shape's own coordinates.
	 *
	 * @param graphics      the graphics context to output to
	 * @param localToDevice the transform from local coordinates to the device
	 * @param clip          the clip shape
	 * @param antialiased   whether edges are smoothed
	 */
	public void paint(final Graphics2D graphics, final Affine2D localToDevice, final Shape clip, final boolean antialiased)
	{
		final Graphics2D g = (Graphics2D) graphics.create();
		try
		{
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					antialiased ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
			getStyle().draw(g, getDeviceTransform(localToDevice), clip, false);
		}
		finally
		{
			g.dispose();
		}
	}

	/**
	 * Render this element
	 *
	 * @param graphics the graphics context to output to
	 * @param drawFill flag passed on to the style
	 */
	public void draw(final Graphics2D graphics, final boolean drawFill)
	{
		getStyle().draw(
				graphics,
				transform,
				shape,
				drawFill);
	}

	/**
	 * The style of the geometry
	 */
	private final MultiResImage style;

	/**
	 * The location of the shape
	 */
	private final Transform transform;

	/**
	 * The geometry of the shape
	 */
	private final Shape shape;

	/**
	 * The scale to apply
	 */
	private final float scale;

	/**
	 * The buffered path
	 */
	private Bounds3D cachedPath;

	/**
	 * Create an instance from some other instance
	 *
	 * @param twin the original
	 * @param segment  the segment this instance is applied for
	 * @param scale  the new scale to use
	 */
	private ShapeGeometry(final ShapeGeometry twin, final int segment, final float scale)
	{
		this.style = twin.style.scaled(segment);
		this.shape = twin.shape;
		this.transform = twin.transform;
		this.scale = scale;
	}

}
