package unnamed;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.function.Function;

import unnamed.Curve3D.Evaluation;

/**
 * Basic polygonal shape, stored as a list of vertices.
 * This class does <em>not</em> impose any requirements on the polygon,
 * e.g. simplicity, convexity or orientation.
 * <p>
 * This class is not synchronized, so care should be taken when it is used by multiple threads.
 */
/* package */ abstract class AbstractPolygon
		implements
		Cloneable, Contour
{
	/**
	 * The actual storage of the vertices. Only {@code points[0]..points[pointCount-1]} are used.
	 */
	private Point2D.Double[] points;
	/**
	 * The number of points ({@code >= 0}).
	 */
	private int pointCount = 0;
	/**
	 * The winding rule for this {@link AbstractPolygon}
	 */
	private WindingRule windingRule;
	/**
	 * The cached bounding box, {@code null} if it has to be recalculated.
	 */
	private transient BoundingBox cachedOutline;

	/**
	 * Creates an empty {@link AbstractPolygon} with the even-odd winding rule and default capacity.
	 */
	protected AbstractPolygon()
	{
		// The default capacity is 16 points. The array grows on demand in ensureCapacity.
		this(16);
	}

	/**
	 * Creates an empty {@link AbstractPolygon} with the even-odd winding rule.
	 */
	protected AbstractPolygon(int capacity)
	{
		this(WindingRule.EvenOdd, capacity);
	}

	/**
	 * Creates an empty {@link AbstractPolygon} with the specified winding rule.
	 */
	protected AbstractPolygon(WindingRule windingRule)
	{
		this(windingRule, 16);
	}

	/**
	 * Creates an empty {@link AbstractPolygon} with the specified winding rule.
	 */
	protected AbstractPolygon(WindingRule windingRule, int capacity)
	{
		// Zero or a negative capacity is rejected here. Copying and Countable sources still
		// allocate exactly their size, which can be 0.
		if (capacity <= 0)
		{
			throw new IllegalArgumentException("capacity must be positive");
		}
		this.windingRule = windingRule;
		this.points = new Point2D.Double[capacity];
	}

	/**
	 * Copies the points and the winding rule of the specified {@link AbstractPolygon}.
	 */
	protected AbstractPolygon(AbstractPolygon toBeCopied)
	{
		// Allocates exactly the source's count, with no spare room, and creates new point objects.
		// Later changes to either polygon therefore never show in the other.
		this.points = new Point2D.Double [toBeCopied.pointCount];
		this.pointCount = toBeCopied.pointCount;
		for (int i = toBeCopied.pointCount-1; i >= 0; i--)
		{
			final Point2D.Double p = toBeCopied.points[i];
			this.points[i] = new Point2D.Double(p.x, p.y);
		}
		this.windingRule = toBeCopied.getWindingRule();
	}

	protected AbstractPolygon(WindingRule windingRule, Countable<? extends Coord> source)
	{
		this.windingRule = windingRule;
		// The array is sized to the source, but addPoint skips consecutive duplicates, so
		// pointCount can end below source.size(). An empty source gives a zero-length array;
		// ensureCapacity grows it from there.
		this.points = new Point2D.Double[source.size()];
		source.forEach(point -> addPoint(point.get(Axis.X), point.get(Axis.Y)));
	}

	/**
	 * @return copies of the points of this {@link AbstractPolygon}, so changing them does
	 * <b>not</b> change this polygon
	 */
	@Override
	public Point2D[] getPoints()
	{
		final Point2D[] cloned = new Point2D[this.pointCount];
		for (int i = 0; i < this.pointCount; i++)
		{
			final Point2D p = this.points[i];
			cloned[i] = new Point2D.Double(p.getX(), p.getY());
		}
		return cloned;
	}

	/**
	 * @param direction {@code true} for the stored order, {@code false} for the reversed order
	 * @return copies of the points of this polygon
	 */
	public MutablePoint[] toMutablePoints(boolean direction)
	{
		final MutablePoint[] result = new MutablePoint[this.pointCount];
		if (direction) // forward
		{
			for (int j = 0; j < this.pointCount; j++)
			{
				Point2D p = this.points[j];
				result[j] = new MutablePoint(p.getX(), p.getY());
			}
		}
		else // backward
		{
			// Fills the result from the back, so with 3 points the order is result[2]=p0,
			// result[1]=p1, result[0]=p2.
			int j = this.pointCount;
			for (int i = 0; i < this.pointCount; i++)
			{
				Point2D p = this.points[i];
				j--;
				result[j] = new MutablePoint(p.getX(), p.getY());
			}
		}
		return result;
	}

	/**
	 * Getter for property 'empty'.
	 *
	 * @return Value for property 'empty'.
	 */
	@Override
	public boolean isEmpty()
	{
		return pointCount == 0;
	}

	/**
	 * Makes sure the internal storage of this {@link AbstractPolygon}
	 * can store at least {@code howMany} points.
	 */
	public void ensureCapacity(final int howMany)
	{
		if (howMany > this.points.length)
		{
			int final_howMany = howMany;
			// Grows to at least double the current length so that repeated single adds cost
			// amortized constant time. For example, length 16 needing 17 becomes 32, while a
			// zero-length array needing 1 becomes 1.
			if (final_howMany < 2*this.points.length)
			{
				final_howMany = 2*this.points.length;
			}
			Point2D.Double[] newPoints = new Point2D.Double[final_howMany];
			System.arraycopy(this.points, 0, newPoints, 0, this.points.length);
			this.points = newPoints;
		}
	}

	/**
	 * This method adjusts the internal storage of this {@link AbstractPolygon}
	 * to its nominal size.
	 */
	@Override
	public void trimToSize()
	{
		if (this.pointCount < this.points.length)
		{
			// An empty polygon ends up with a zero-length array. ensureCapacity still grows it on
			// the next add.
			Point2D.Double[] newPoints = new Point2D.Double[this.pointCount];
			System.arraycopy(this.points, 0, newPoints, 0, this.pointCount);
			this.points = newPoints;
		}
	}

	/**
	 * Getter for property 'count'.
	 *
	 * @return Value for property 'count'.
	 */
	@Override
	public int pointCount()
	{
		return pointCount;
	}

	/**
	 * @return the winding rule of this {@link AbstractPolygon}
	 */
	public WindingRule getWindingRule()
	{
		return windingRule;
	}

	/**
	 * Clones this {@link AbstractPolygon}.
	 *
	 * @return a clone of this {@link AbstractPolygon}
	 */
	@Override
	public abstract Object clone();

	/**
	 * Adds a point at the end of this polygon.<br>
	 * A point equal to the current last point is ignored.
	 *
	 * @param npx the x coordinate of the new point
	 * @param npy the y coordinate of the new point
	 */
	@Override
	public void addPoint(final double npx, final double npy)
	{
		// Quick check for zero length segments. If a point is added at the same
		// location as the current last point, adding it gets skipped.
		if ((this.pointCount > 0) &&
				(this.points[this.pointCount - 1].getX() == npx) &&
				(this.points[this.pointCount - 1].getY() == npy))
		{
			return;
		}
		// The bounding box is cleared only when a point is really stored. A skipped duplicate
		// leaves the cache valid.
		cachedOutline = null;

		this.ensureCapacity(this.pointCount + 1);
		// A slot past pointCount may still hold a point object that is also stored in another
		// slot, so a new object is always allocated.
		this.points[this.pointCount++] = new Point2D.Double(npx, npy);
	}

	/**
	 * Calls {@link #addPoint(double, double)} for the given {@link Point2D}.
	 *
	 * @param p the point to be added
	 */
	@Override
	public void addPoint(Point2D p)
	{
		addPoint(p.getX(), p.getY());
	}

	@Override
	public void addPoint(PlanePoint p)
	{
		addPoint(p.getX(), p.getY());
	}

	@Override
	public void addPoint(Point3 p)
	{
		addPoint(p.getX(), p.getY());
	}


	// Set of Methods for the Shape interface

	/**
	 * Returns the bounds of the shape.
	 *
	 * @see java.awt.Shape#getBounds()
	 * @see #getBounds2D()
	 */
	@Override
	public Rectangle getBounds()
	{
		return getBounds2D().getBounds();
	}

	@Override
	public boolean contains(Point2D p)
	{
		return contains(p.getX(), p.getY());
	}

	/**
	 * Returns the bounds of the shape.
	 *
	 * @see java.awt.Shape#getBounds2D()
	 * @see #getBounds()
	 */
	@Override
	public Rectangle2D getBounds2D()
	{
		return getRegion().toRectangle();
	}

	@Override
	public boolean contains(double x, double y)
	{
		return false;
	}

	@Override
	public boolean intersects(double x, double y, double w, double h)
	{
		return false;
	}

	@Override
	public boolean contains(double x, double y, double w, double h)
	{
		return false;
	}

	/**
	 * Returns {@code true}, if the rectangle is inside this {@link AbstractPolygon}.
	 *
	 * @see #contains(double, double, double, double)
	 */
	@Override
	public boolean contains(Rectangle2D rect)
	{
		return contains(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
	}

	/**
	 * Returns {@code true}, if the specified rectangle intersects
	 * this {@link AbstractPolygon}.
	 *
	 * @see #intersects(double, double, double, double)
	 */
	@Override
	public boolean intersects(final Rectangle2D rp)
	{
		return intersects(rp.getX(), rp.getY(), rp.getWidth(), rp.getHeight());
	}

	/**
	 * Returns a {@link PathIterator} over the points of this polygon,
	 * transformed by the given transform if it is not {@code null}.
	 *
	 * @see java.awt.Shape#getPathIterator(AffineTransform)
	 */
	@Override
	public PathIterator getPathIterator(final AffineTransform transform)
	{
		final AffineTransform finalTransform = transform;
		return new PathIterator()
		{
			private int index = 0;

			@Override
			public int getWindingRule()
			{
				return AbstractPolygon.this.getWindingRule().toPathIteratorRule();
			}

			@Override
			public void next()
			{
				index++;
			}

			@Override
			public boolean isDone()
			{
				// A closed polygon with 3 or more points gets one extra step (index ==
				// pointCount), which currentSegment answers with SEG_CLOSE. A triangle yields
				// MOVETO, LINETO, LINETO, CLOSE.
				if (AbstractPolygon.this.isClosed() && AbstractPolygon.this.pointCount > 2)
				{
					return index > AbstractPolygon.this.pointCount;
				}
				else if (AbstractPolygon.this.pointCount == 1)
				{
					// A single point also gets index 1, a LINETO back to itself, so it produces a
					// zero-length segment rather than a lone MOVETO.
					return index > AbstractPolygon.this.pointCount;
				}
				else
				{
					return index >= AbstractPolygon.this.pointCount;
				}
			}

			@Override
			public int currentSegment(double[] coords)
			{
				// For a closed single-point polygon, index 1 is answered with SEG_CLOSE here. The
				// single-point branch below therefore only applies to open polygons.
				if (index == AbstractPolygon.this.pointCount && AbstractPolygon.this.isClosed())
				{
					return SEG_CLOSE;
				}

				if (AbstractPolygon.this.pointCount == 1 && index == 1)
				{
					coords[0] = AbstractPolygon.this.points[0].getX();
					coords[1] = AbstractPolygon.this.points[0].getY();
				}
				else
				{
					coords[0] = AbstractPolygon.this.points[index].getX();
					coords[1] = AbstractPolygon.this.points[index].getY();
				}

				if (finalTransform != null)
				{
					// Transforms the one coordinate pair in place, within the caller's array.
					finalTransform.transform(coords, 0, coords, 0, 1);
				}
				return index == 0 ? SEG_MOVETO : SEG_LINETO;
			}

			@Override
			public int currentSegment(float[] coords)
			{
				if (index == AbstractPolygon.this.pointCount && AbstractPolygon.this.isClosed())
				{
					return SEG_CLOSE;
				}

				if (AbstractPolygon.this.pointCount == 1 && index == 1)
				{
					coords[0] = (float) AbstractPolygon.this.points[0].x;
					coords[1] = (float) AbstractPolygon.this.points[0].y;
				}
				else
				{
					coords[0] = (float) AbstractPolygon.this.points[index].x;
					coords[1] = (float) AbstractPolygon.this.points[index].y;
				}

				if (finalTransform != null)
				{
					finalTransform.transform(coords, 0, coords, 0, 1);
				}
				return index == 0 ? SEG_MOVETO : SEG_LINETO;
			}
		};
	}

	/**
	 * Returns the {@link PathIterator} object of this Shape.
	 * As there is no <em>smooth</em> representation of an AbstractPolygon,
	 * flatness is ignored.
	 *
	 * @see java.awt.Shape#getPathIterator(AffineTransform, double)
	 */
	@Override
	public PathIterator getPathIterator(AffineTransform transform, double flatness)
	{
		return this.getPathIterator(transform);
	}

	/**
	 * Calculates the (signed) area of the polygon.
	 *
	 * @return Returns the signed area of this polygon.
	 */
	@Override
	public double signedArea()
	{
		if (this.pointCount > 2)
		{
			double tmpArea;
			// Shoelace formula. The closing edge (last to first) is added first, then every other
			// edge. For the unit square (0,0),(1,0),(1,1),(0,1) the sum is 2, giving an area of 1.
			// This is positive for counter-clockwise order in a y-up system. Fewer than 3 points
			// give 0.
			tmpArea = this.points[this.pointCount - 1].x*this.points[0].y
					-this.points[this.pointCount - 1].y*this.points[0].x;
			for (int i = this.pointCount - 2; i >= 0; i--)
			{
				tmpArea += this.points[i].x*this.points[i + 1].y-this.points[i].y*this.points[i + 1].x;
			}
			return tmpArea/2;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Returns the point at the given place. The integer part selects a point,
	 * the fraction interpolates towards the following point.
	 * Closed polygons wrap around, open ones return {@code null} outside of their range.
	 */
	@Override
	public Point2D pointAt(final double placeOnShape)
	{
		// If the polygon is closed, it just wraps around...
		if (this.isClosed())
		{
			final double fixedPlace;
			if (placeOnShape >= this.pointCount)
			{
				// Reduces a position beyond the end modulo pointCount. With 4 points, 9.5 gives
				// (2.375-2)*4 = 1.5.
				fixedPlace = (placeOnShape/this.pointCount-Math.floor(placeOnShape/this.pointCount))*this.pointCount;
			}
			else
			{
				if (placeOnShape < 0)
				{
					fixedPlace = (placeOnShape/this.pointCount-Math.floor(placeOnShape/this.pointCount))*this.pointCount;
				}
				else
				{
					fixedPlace = placeOnShape;
				}
			}
			int i = (int) Math.floor(fixedPlace);
			double fract = fixedPlace-i;
			double baseX = this.points[i].getX();
			double baseY = this.points[i].getY();
			// Wraps so that the last vertex interpolates towards the first one.
			i = (i+1)%this.pointCount;
			double diffX = this.points[i].getX()-baseX;
			double diffY = this.points[i].getY()-baseY;
			return new Point2D.Double(baseX+fract*diffX, baseY+fract*diffY);
		}
		else
		{
			// ...if it doesn't wrap around, there are some cases...
			if ((placeOnShape < 0) || (placeOnShape > this.pointCount-1))
			{
				// <0 or >length
				return null;
			}
			else
			{
				int i = (int) Math.floor(placeOnShape);
				double fract = placeOnShape-i;
				// Exactly pointCount-1 has no following point to interpolate towards, so the last
				// point is returned as is.
				if (i == this.pointCount-1)
				{
					return new Point2D.Double(
							this.points[this.pointCount-1].getX(),
							this.points[this.pointCount-1].getY()
					);
				}
				else
				{
					double baseX = this.points[i].getX();
					double baseY = this.points[i].getY();
					i++;
					double diffX = this.points[i].getX()-baseX;
					double diffY = this.points[i].getY()-baseY;
					return new Point2D.Double(baseX+fract*diffX, baseY+fract*diffY);
				}
			}
		}
	}

	/**
	 * This method returns a copy of the point with the given index.
	 *
	 * @param i the index of the point
	 * @return a copy of the point, or {@code null} if the index is out of range.
	 * <i>Note: Changing the returned point does <b>not</b> change this polygon.</i>
	 */
	@Override
	public Point2D getPoint(int i)
	{
		if ((i >= 0) && (i < this.pointCount))
		{
			final Point2D p = this.points[i];
			return new Point2D.Double(p.getX(), p.getY());
		}
		else
		{
			return null;
		}
	}

	@Override
	public Point2D firstPoint()
	{
		return getPoint(0);
	}

	@Override
	public Point2D lastPoint()
	{
		return getPoint(this.pointCount-1);
	}

	/**
	 * Reverses the order of the points.
	 */
	@Override
	public void reverse()
	{
		// Swaps in place; for an odd count the middle point stays put. The bounding box is
		// unchanged, so the cache is kept.
		for (int i = pointCount/2-1; i >= 0; i--)
		{
			final Point2D.Double tmpPoint = this.points[i];
			this.points[i] = this.points[this.pointCount-i-1];
			this.points[this.pointCount-i-1] = tmpPoint;
		}
	}

	/**
	 * This method tests if the outline of this {@link AbstractPolygon}
	 * actually intersects the specified {@link Rectangle2D}.
	 *
	 * @param aRect the {@link Rectangle2D} to be tested
	 */
	@Override
	public boolean crossesRectangle(final Rectangle2D aRect)
	{
		// The bounding box pretest avoids testing each segment when the rectangle lies clearly
		// apart.
		if (ShapeGeometry.rectIntersects(aRect, getBounds2D()))
		{
			int i;
			Point2D.Double lastPoint;
			// For a closed polygon, the first segment tested is the closing edge from the last
			// point to point 0. An open one starts with the segment from point 0 to point 1.
			if (this.isClosed())
			{
				i = 0;
				lastPoint = this.points[pointCount-1];
			}
			else
			{
				i = 1;
				lastPoint = this.points[0];
			}
			for (; i < pointCount; i++)
			{
				Point2D.Double nextPoint = this.points[i];
				if (ShapeGeometry.lineIntersectsRect(lastPoint.x, lastPoint.y, nextPoint.x, nextPoint.y, aRect))
				{
					return true;
				}
				lastPoint = nextPoint;
			}
		}
		return false;
	}

	public DoubleIndexed getPathSegments()
	{
		return new DoubleIndexed.Accessor()
		{
			@Override
			public double valueAt(int index)
			{
				return index;
			}

			@Override
			public int size()
			{
				// A closed polygon has one more segment, the closing edge.
				return isClosed() ? pointCount()+1 : pointCount();
			}
		};
	}

	@Override
	public int getOrder()
	{
		return 0;
	}

	/**
	 * Returns the vertices of this polygon.
	 * For a closed, non-empty polygon the first point is repeated at the end.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ListLike<PlanePoint> getVertices(SampleSettings settings)
	{
		if (isClosed() && !isEmpty())
		{
			return new ListLike<PlanePoint>()
			{
				@Override
				public PlanePoint get(int index)
				{
					final int actualSize = pointCount();
					// The modulo maps index pointCount back to 0, so the first point is repeated
					// as the closing vertex.
					final Point2D p = getPoint(index%actualSize);
					if (p == null)
					{
						throw new IndexOutOfBoundsException(String.format("[%d] for size %d", index, size()));
					}
					return PlanePoint.fromPoint2D(p);
				}

				@Override
				public int size()
				{
					return pointCount()+1;
				}
			};
		}
		else
		{
			return new ListLike<PlanePoint>()
			{
				@Override
				public PlanePoint get(int index)
				{
					final Point2D p = getPoint(index);
					if (p == null)
					{
						throw new IndexOutOfBoundsException(String.format("[%d] for size %d", index, size()));
					}
					return PlanePoint.fromPoint2D(p);
				}

				@Override
				public int size()
				{
					return pointCount();
				}
			};
		}
	}

	@Override
	public boolean isClosed()
	{
		return true;
	}

	/**
	 * Returns the winding number of the given point.
	 * Always {@code 0} here, sub-classes calculate it.
	 */
	public int windingNumber(final double x, final double y)
	{
		return 0;
	}

	/**
	 * @return always {@code null} here
	 */
	public Curve3D<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2> getSplitter()
	{
		return null;
	}

	public Contour createEmptyShape()
	{
		return null;
	}

	@Override
	public boolean isSinglePoint()
	{
		return pointCount == 1;
	}

	public Contour subpath(double fromParameter, double toParameter)
	{
		final RealInterval domain = parameterRange();
		if (fromParameter < domain.getLowerBound())
		{
			throw new IllegalArgumentException("start has to be at least 0.0: " + domain.getLowerBound());
		}
		else if (toParameter > domain.getUpperBound())
		{
			throw new IllegalArgumentException("end has to be " + domain.getUpperBound() + " or less: " + toParameter);
		}
		else if (fromParameter > toParameter)
		{
			throw new IllegalArgumentException("start has to be less than end: " + fromParameter + ">" + toParameter);
		}
		int start = (int) Math.ceil(fromParameter);
		int end = (int) Math.floor(toParameter);
		// The full range returns this polygon itself, not a copy.
		if (start == 0 && end == domain.getUpperBound())
		{
			return this;
		}
		else
		{
			// Room for up to two interpolated end points plus the end-start+1 vertices. For
			// 0.5..2.5: start 1, end 2, so 4 points = 2-1+3.
			final Contour tmp = new PolygonImpl(getWindingRule(), end - start + 3);
			if (start != fromParameter)
			{
				tmp.addPoint(pointAtParameter(fromParameter));
			}
			final int size = size();
			for (int i = start; i <= end; i++)
			{
				// The modulo maps index size to vertex 0, so a range ending at the upper bound
				// closes back to the start.
				tmp.addPoint(vertexAt(i % size));
			}
			if (end != toParameter)
			{
				tmp.addPoint(pointAtParameter(toParameter));
			}
			return tmp;
		}
	}

	@Override
	public BoundingBox getRegion()
	{
		// Built lazily from all current points. addPoint resets it to null.
		if (cachedOutline == null)
		{
			BoundsBuilder b = new BoundsBuilder();
			for (int i = 0; i < pointCount; i++)
			{
				b.add(points[i]);
			}
			cachedOutline = b.build();
		}

		return cachedOutline;
	}

	@Override
	public Iterator<Point2D> iterator()
	{
		return Lists.<Point2D>prefix(points, pointCount).iterator();
	}

	@Override
	public boolean removeMatching(final TriPredicate<Point2D, Point2D, Point2D> pred)
	{
		boolean changed = false;
		// Removes the middle point of each matching triple. Walking backwards keeps the indices
		// below i valid after the shift.
		for (int i = pointCount-3; i >= 0; i--)
		{
			if (pred.test(points[i], points[i+1], points[i+2]))
			{
				System.arraycopy(points, i+2, points, i+1, pointCount-i-2);
				pointCount--;
				changed = true;
			}
		}
		// A closed polygon also tests the two triples that wrap around. The count is checked again
		// because the first test may remove a point.
		if (isClosed() && pointCount >= 3)
		{
			if (pred.test(points[pointCount-2], points[pointCount-1], points[0]))
			{
				pointCount--;
				changed = true;
			}
			if (pointCount >= 3 && pred.test(points[pointCount-1], points[0], points[1]))
			{
				pointCount--;
				// Drops point 0 by shifting everything left. Point 1 becomes the new first point.
				System.arraycopy(points, 1, points, 0, pointCount);
				changed = true;
			}
		}
		return changed;
	}

	@Override
	public void transform(final AffineTransform transformation)
	{
		cachedOutline = null;
		for (int i = pointCount-1; i >= 0; i--)
		{
			// Each point is transformed in place, using the same object as source and destination.
			transformation.transform(points[i], points[i]);
		}
	}

/************************************************************************
* XML stuff
************************************************************************/

	/**
	 * Writes this {@link AbstractPolygon} as a &lt;polyline&gt; element,
	 * with its points nested inside, to the given {@link XmlWriter}.
	 *
	 * @see #getXmlTag
	 */
	@Override
	public void storeXml(XmlWriter xml)
	{
		// The version, size, closed flag and winding rule are written as attributes. The points
		// follow as nested elements.
		final int FORMAT_VERSION = 1;
		// create an element and do not close it...
		xml.element("polyline",
				"version", FORMAT_VERSION,
				// add the additional information about actual number of controls points
				"size", this.pointCount,
				"closed", this.isClosed(),
				// add the additional information about winding rule
				"winding", this.windingRule
		);

		// now add all control points
		final BasisFactory<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2> b = BasisFactory.NONRATIONAL_2D;
		for (int i = 0; i < this.pointCount; i++)
		{
			b.writeXmlPoint(xml, PlanePoint.fromPoint2D(this.points[i]));
		}

		// finish the element we started above...
		xml.endElement("polyline");
	}

	/**
	 * Returns the tag used when reading this shape back from XML.
	 *
	 * @see #storeXml(XmlWriter)
	 */
	@Override
	public String getXmlTag()
	{
		// This value is written for reading shapes back. Changing it breaks reading previously
		// stored data.
		return "de.torrino.geom.BasicPolygonShape#fromXmlElement";
	}

	@Override
	public CurvePath toGeometry(Tolerance epsilon)
	{
		return new CurvePath(this);
	}

	@Override
	public Shape asShape(Tolerance tolerance)
	{
		return this;
	}

	@Override
	public Object resolve()
	{
		return createEmptyShape();
	}

	public Evaluation<PlanePoint, Vector2> findClosest(PlanePoint point)
	{
		PlanePoint lastPoint;
		final Evaluation<PlanePoint, Vector2> first;
		if (isClosed())
		{
			lastPoint = getLastPlanePoint();
			// A closed polygon starts with the closing edge from the last to the first point. An
			// open one only starts projecting from its second point.
			first = LineSegment2D.project(getLastPlanePoint(), getFirstPlanePoint(), point);
		}
		else
		{
			lastPoint = null;
			first = null;
		}
		Evaluation<PlanePoint, Vector2> e = first;
		for (int i = 0; i < pointCount; i++)
		{
			PlanePoint np = PlanePoint.fromPoint2D(points[i]);
			if (lastPoint != null)
			{
				Evaluation<PlanePoint, Vector2> tmp = LineSegment2D.project(lastPoint, np, point);
				if (e == null)
				{
					e = tmp;
				}
				else if (tmp.compareTo(e) < 0)
				{
					e = tmp;
				}
			}
			lastPoint = np;
		}
		// Null for an empty polygon and for an open polygon with a single point.
		return e;
	}

	public Evaluation findClosest(final Coord p)
	{
		// Throws ClassCastException if p is not a PlanePoint.
		return findClosest((PlanePoint) p);
	}
}
