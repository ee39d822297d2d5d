package unnamed;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Base class for polygonal shapes which are handled as filled regions.
 */
/* package */
abstract class FilledPolygon extends AbstractPolygon
{
	protected FilledPolygon()
	{
		super();
	}

	protected FilledPolygon(int capacity)
	{
		super(capacity);
	}

	protected FilledPolygon(WindingRule windingRule)
	{
		super(windingRule);
	}

	protected FilledPolygon(WindingRule windingRule, int capacity)
	{
		super(windingRule, capacity);
	}

	protected FilledPolygon(FilledPolygon toBeCopied)
	{
		super(toBeCopied);
	}

	protected FilledPolygon(WindingRule windingRule, Countable<? extends Coord> source)
	{
		super(windingRule, source);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean contains(double x, double y)
	{
		final int windingNumber = windingNumber(x, y);
		// NonZero treats any winding number other than 0 as inside. Otherwise even-odd applies,
		// where only odd numbers count. A winding number of 2 is inside under NonZero but outside
		// under even-odd.
		if (getWindingRule() == WindingRule.NonZero)
		{
			return windingNumber != 0;
		}
		else
		{
			return (windingNumber & 1) != 0;
		}
	}

	@Override
	public boolean contains(final double nx, final double ny, final double nw, final double nh)
	{
		// A degenerate rectangle only has its two end corners checked.
		if ((nw == 0) || (nh == 0))
		{
			return this.contains(nx, ny) && this.contains(nx+nw, ny+nh);
		}
		else if (!getBounds2D().contains(nx, ny, nw, nh) || !this.contains(nx, ny))
		{
			return false;
		}
		else
		{
			// With one corner inside and no crossing of the outlines, the whole rectangle is
			// inside.
			final Contour aRectPolygon = Shapes.newPolyline(4);
			aRectPolygon.addPoint(nx, ny);
			aRectPolygon.addPoint(nx+nw, ny);
			aRectPolygon.addPoint(nx+nw, ny+nh);
			aRectPolygon.addPoint(nx, ny+nh);

			// there may be no intersecting lines and the rectangle has to be completely inside
			return !Contours.intersects(this, aRectPolygon, true);
		}
	}

	@Override
	public boolean intersects(final double nx, final double ny, final double nw, final double nh)
	{
		final Rectangle2D bounds2D = getBounds2D();
		// If all points lie on a horizontal or vertical line, or are a single point, the bounds
		// have no area. In that case the bounds' diagonal is tested as a line against the
		// rectangle.
		if (bounds2D.getWidth() == 0 || bounds2D.getHeight() == 0)
		{
			return new Rectangle2D.Double(nx, ny, nw, nh).intersectsLine(
					bounds2D.getX(),
					bounds2D.getY(),
					bounds2D.getX()+bounds2D.getWidth(),
					bounds2D.getY()+bounds2D.getHeight()
			);
		}
		// A rectangle without area is tested as a line against the bounds only.
		if (nw == 0 || nh == 0)
		{
			return bounds2D.intersectsLine(nx, ny, nx+nw, ny+nh);
		}
		if (bounds2D.intersects(nx, ny, nw, nh))
		{
			// The exact test goes through the path iterator, so the polygon's winding rule
			// applies.
			return Path2D.intersects(getPathIterator(null), nx, ny, nw, nh);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Calculates the winding number of the given point with respect to this polygon.
	 */
	@Override
	public int windingNumber(final double x, final double y)
	{
		int windingNumber = 0;
		int aCount = this.pointCount();
		// Fewer than 3 points enclose nothing, so the winding number stays 0. The first edge
		// tested is the closing edge from the last point.
		if (aCount >= 3)
		{
			Point2D lastPoint = this.getPoint(aCount-1);
			for (int i = 0; i < aCount; i++)
			{
				Point2D nextPoint = this.getPoint(i);
				assert lastPoint != null;
				assert nextPoint != null;
				// Edges are treated as half-open in y, so a vertex lying exactly on the ray's
				// height is counted once, not twice.
				if (lastPoint.getY() <= y)
				{
					// start y <= p.y
					if ((nextPoint.getY() > y) && // an upward crossing
						(ShapeGeometry.crossProduct(lastPoint.getX(), lastPoint.getY(),
						                            nextPoint.getX(), nextPoint.getY(),
						                            x, y) > 0)) // P left of edge
					{
						++windingNumber; // have a valid up intersect
					}
				}
				else
				{
					// start y > p.y (no test needed)
					if ((nextPoint.getY() <= y) && // a downward crossing
						(ShapeGeometry.crossProduct(lastPoint.getX(), lastPoint.getY(),
						                            nextPoint.getX(), nextPoint.getY(),
						                            x, y) < 0)) // P right of edge
					{
						--windingNumber; // have a valid down intersect
					}
				}
				lastPoint = nextPoint;
			}
		}
		return windingNumber;
	}

	@Override
	public abstract Object clone();
}
