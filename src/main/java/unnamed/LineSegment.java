/*
 * Straight segment between two resolved plane points, with t = 0 at the start and t = 1 at the
 * end. Intersections with other segments go through a SegmentVisitor. Line–line cases are solved
 * here. Curved segments are asked to intersect with this line, and their parameter pairs are then
 * swapped so the first value belongs to this segment. The class also exposes itself to java.awt
 * through getCoords and a two-step PathIterator. It supports affine transforms and splitting, and
 * it simplifies to nothing when both ends coincide.
 */
package unnamed;

import java.awt.geom.PathIterator;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Represents a segment of two points - a line segment.
 */
public class LineSegment extends SegmentBase
{
    /**
     * Both end points are fixed at construction; derived values such as getVector are computed
     * from them on demand.
     */
    protected final PlanePoint start;
    protected final PlanePoint end;

    /**
     * Creates a new segment from two points
     *
     * @param a the start point
     * @param b the end point
     */
    public LineSegment(PlanePoint a, PlanePoint b)
    {
        this.start = a.resolve();
        this.end = b.resolve();
    }

    /**
     * Creates a new segment from the points in the array.
     *
     * @param coords the coordinates of start point and end point.
     *               Must be at least 4.
     * @throws IllegalArgumentException if there are not at least 4 coords in the array
     */
    public LineSegment(double... coords)
    {
        // Only the first four values are read, as start x, y and end x, y; extra values are
        // ignored. Example: (0, 0, 3, 4) gives a segment from (0,0) to (3,4).
        if (coords.length < 4)
        {
            throw new IllegalArgumentException(String.format("Need at least 4 coordinates, but got %d!", coords.length));
        }
        this.start = new PlanePointImpl(coords[0], coords[1]);
        this.end = new PlanePointImpl(coords[2], coords[3]);
    }

    /**
     * Creates a new segment from a start point and the end point in the array.
     *
     * @param cp     the start point
     * @param coords the coordinates of the end point.
     *               Must contain at least 2 double values.
     * @throws IllegalArgumentException if coords is shorter than 2 elements.
     */
    public LineSegment(PlanePoint cp, double... coords)
    {
        // Only coords[0] and coords[1] are used, as the end point; anything beyond them is
        // ignored.
        if (coords.length < 2)
        {
            throw new IllegalArgumentException(String.format("Need at least 2 additional coordinates, but got %d!", coords.length));
        }
        this.start = cp.resolve();
        this.end = new PlanePointImpl(coords[0], coords[1]);
    }

    @Override
    public Segment.SegmentType getSegmentType()
    {
        return Segment.SegmentType.Linear;
    }

    @Override
    public void accept(SegmentVisitor vis)
    {
        vis.visitLinear(this);
    }

    @Override
    public PlanePoint getStart()
    {
        return start;
    }

    @Override
    public PlanePoint getEnd()
    {
        return end;
    }

    /**
     * Returns the vector between the start point and the end point.
     *
     * @return the vector of the segment
     */
    public Vector2 getVector()
    {
        // Recomputed on each call; for the segment (0,0) -> (3,4) it is (3,4).
        return end.vectorFrom(start);
    }

    @Override
    public PlanePoint pointAt(double t)
    {
        // Parameters outside [0,1] are rejected rather than extrapolated along the line.
        if (!isUnitInterval(t))
        {
            throw new IllegalArgumentException(String.format("Param %f is outside of range 0.0 to 1.0!", t));
        }

        return PlanePoint.interpolate(this.start, this.end, t);
    }

    @Override
    public Collection<Pair<Double>> intersectWith(Segment other)
    {
        // The anonymous visitor fills this list, since the visit methods return nothing.
        final Collection<Pair<Double>> result = new LinkedList<>();

        other.accept(new SegmentVisitor()
        {
            @Override
            public void visitLinear(LineSegment p)
            {
                // Both lines are given as a start point and a direction vector. A null hit, or one
                // that isOnSegments places outside either segment, adds nothing.
                final ShapeGeometry.IntersectionResult hit =
                        ShapeGeometry.lineIntersection(start, getVector(), p.getStart(), p.getVector());
                if (hit != null && hit.isOnSegments())
                {
                    result.add(Pair.ofSame(hit.t, hit.u));
                }
            }

            @Override
            public void visitQuadratic(QuadSolver t)
            {
                // The curved segment puts its own parameter first; swap moves this line's
                // parameter to the front to match the intersectWith contract. The cubic branch
                // below does the same.
                final Collection<Pair<Double>> collection = t.intersectWith(LineSegment.this);
                Lists.addAllMapped(result, collection, interval ->
                {
                    interval.swap();
                    return interval;
                });
            }

            @Override
            public void visitCubic(CubicSegment k)
            {
                final Collection<Pair<Double>> collection = k.intersectWith(LineSegment.this);
                Lists.addAllMapped(result, collection, interval ->
                {
                    interval.swap();
                    return interval;
                });
            }
        });

        return result;
    }

    @Override
    public void visitPoints(PathSink out)
    {
        out.addPoint(start);
        out.addPoint(end);
    }

    @Override
    public int getCoords(double[] coords)
    {
        // Only the end point is written, in 2 slots, as for SEG_LINETO, where the start comes from
        // the preceding segment.
        coords[0] = end.getX();
        coords[1] = end.getY();
        return 2;
    }

    @Override
    public PathIterator pathIterator()
    {
        return new PathIterator()
        {
            // Index 0 yields the MOVETO to start and index 1 the LINETO to end; from 2 on the
            // iterator is done and currentSegment throws.
            private int index = 0;

            @Override
            public int getWindingRule()
            {
                return WIND_EVEN_ODD;
            }

            @Override
            public boolean isDone()
            {
                return index >= 2;
            }

            @Override
            public void next()
            {
                index++;
            }

            @Override
            public int currentSegment(final float[] coords)
            {
                switch (index)
                {
                    case 0:
                        coords[0] = (float) start.getX();
                        coords[1] = (float) start.getY();
                        return SEG_MOVETO;
                    case 1:
                        coords[0] = (float) end.getX();
                        coords[1] = (float) end.getY();
                        return SEG_LINETO;
                }
                throw new NoSuchElementException("Segment iterator out of bounds");
            }

            @Override
            public int currentSegment(final double[] coords)
            {
                switch (index)
                {
                    case 0:
                        coords[0] = start.getX();
                        coords[1] = start.getY();
                        return SEG_MOVETO;
                    case 1:
                        coords[0] = end.getX();
                        coords[1] = end.getY();
                        return SEG_LINETO;
                }
                throw new NoSuchElementException("Segment iterator out of bounds");
            }
        };
    }

    @Override
    public Collection<Pair<Double>> intersectLine(double x1, double y1, double x2, double y2)
    {
        final Vector2 myVector = this.getVector();
        // The other line is passed as its first point plus the difference to its second point.
        // Only t, this segment's parameter, is checked against [0,1]; u is left unbounded, so the
        // line through the two points is treated as unbounded.
        final ShapeGeometry.IntersectionResult hit = ShapeGeometry.intersectLines(
                start.getX(), start.getY(), myVector.getX(), myVector.getY(),
                x1, y1, x2 - x1, y2 - y1);
        if (hit != null && isUnitInterval(hit.t))
        {
            return Collections.singleton(Pair.ofSame(hit.t, hit.u));
        }
        return Collections.emptyList();
    }

    @Override
    public Segment transform(Affine2D t)
    {
        // The identity returns this same instance, as the Segment contract for transform requires.
        if (t.isIdentity())
        {
            return this;
        }

        // Mapping both end points is enough, because a straight line stays straight under an
        // affine map.
        return new LineSegment(t.apply(this.start), t.apply(this.end));
    }

    @Override
    public Pair<LineSegment> split(double t)
    {
        if (t <= 0.0 && t >= 1.0)
        {
            throw new IllegalArgumentException("Split parameter t in not in the open range ]0,1[!");
        }
        // A t outside [0,1] is rejected by pointAt. Both halves share p, so the first half ends
        // exactly where the second starts. Example: splitting (0,0) -> (4,0) at t = 0.25 gives
        // (0,0) -> (1,0) and (1,0) -> (4,0).
        final PlanePoint p = pointAt(t);
        return Pair.ofSame(
                new LineSegment(start, p),
                new LineSegment(p, end));
    }

    @Override
    public Segment simplify()
    {
        // if we have start and end in the same place, this segment is invisible.
        if (Geometries.areEqual(start, end))
        {
            // Null tells the caller that this zero-length segment can be dropped, as the
            // Segment.simplify contract describes.
            return null;
        }
        return this;
    }

    @Override
    public String toString()
    {
        return String.format(Locale.US, "LinearSegment(%s -> %s", start, end);
    }
}
