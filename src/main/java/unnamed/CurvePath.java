package unnamed;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Path consisting of multiple Segments.
 *
 */
public class CurvePath implements Shape
{
    /**
     * Fixed at construction; the segment iterator reports this value as its winding rule.
     */
    private final WindingRule windingRule;
    /**
     * Segments in path order. A segment tagged Start begins a new subpath, so the segment iterator
     * emits a move before it. A segment tagged Close makes the iterator emit a close after it.
     */
    private final LinkedList<IndexedSegment> segments;
    /**
     * Holds the union of the types of all added segments. Only addSegment grows it, so it never
     * shrinks.
     */
    private de.torrino.util.Iterables<Segment.SegmentType> flags = Segment.SegmentType.ALL_TYPES;
    /**
     * Grows with every added segment and is never reset. Because of that, removing segments from
     * the list would leave these bounds too large.
     */
    private final BoundsBuilder bounds = new BoundsBuilder();

    /**
     * Holds the sorted event list for curve number 0 in the first slot and for curve number 1 in
     * the second. The lists are built lazily and are cleared whenever a segment is added.
     */
    private final Pair<List<CrossingEvent>> eventCache = new Pair<>(null, null);

    /**
     * Start and end events are keyed on the minimum and maximum y of the segment's bounding box,
     * not on its actual start and end points. This turns the sweep into a sweep over vertical
     * bounding intervals.
     */
    private static final CoordFunction startCoord = IndexedSegment::getStartY;
    private static final CoordFunction endCoord = IndexedSegment::getEndY;

    /**
     * The empty path built here always uses the EvenOdd rule, whatever the winding rule of the
     * path it is derived from.
     */
    private CurvePath()
    {
        this.windingRule = WindingRule.EvenOdd;
        this.segments = new LinkedList<>();
    }

    /**
     * Converts any Shape into a CurvePath.
     *
     * @param shape
     * 	The Shape to convert.
     */
    public CurvePath(Shape shape)
    {
        this(shape, null);
    }

    /**
     * Converts any Shape into a CurvePath.
     *
     * @param shape
     * 	The Shape to convert.
     * @param affineTransform
     * 	An optional AffineTransform
     */
    public CurvePath(Shape shape, AffineTransform affineTransform)
    {
        this(shape.getPathIterator(affineTransform));
    }

    /**
     * Converts a PathIterator into a CurvePath.
     *
     * @param iterator
     * 	The PathIterator to create a CurvePath for.
     */
    public CurvePath(PathIterator iterator)
    {
        this.windingRule = WindingRule.fromInt(iterator.getWindingRule());
        this.segments = new LinkedList<>();

        double[] coords = new double[6];
        // Becomes true after a move and stays true until a real segment follows, so that segment
        // can be tagged as the start of its subpath.
        boolean subpathStart = false;
        MutablePoint lastPoint = new MutablePoint();
        MutablePoint currentStart = new MutablePoint();
        int index = 0;
        IndexedSegment lastSegment = null;

        while (!iterator.isDone())
        {
            Segment segment = null;
            // Starts with no flags; only a close adds one.
            de.torrino.util.Iterables<SegmentFlag> tags = SegmentFlag.NONE;

            switch (iterator.currentSegment(coords))
            {
            case PathIterator.SEG_MOVETO:
                // Two moves in a row would otherwise drop the first subpath entirely. A
                // zero-length line keeps it as a degenerate subpath of its own.
                if (subpathStart)
                {
                    // previous subpath consisted only of a move -> insert a line segment
                    // with zero length
                    segment = new LineSegment(currentStart, currentStart);
                }
                lastPoint.set(coords[0], coords[1]);
                currentStart.set(coords[0], coords[1]);
                subpathStart = true;
                break;

            case PathIterator.SEG_CLOSE:
                // When the path already ends at the subpath's start, no closing line is added. The
                // Close tag is then moved onto the previous segment further down.
                if (!Geometries.pointsEqual(lastPoint, currentStart))
                {
                    segment = new LineSegment(lastPoint, currentStart);
                }
                // This uses the returned value, which suggests the flag set is handled as an
                // immutable value.
                tags = tags.with(SegmentFlag.Close);
                break;

            case PathIterator.SEG_LINETO:
                segment = new LineSegment(lastPoint, coords);
                break;

            case PathIterator.SEG_QUADTO:
                segment = new QuadSolver(lastPoint, coords);
                break;

            case PathIterator.SEG_CUBICTO:
                segment = new CubicSegment(lastPoint, coords);
                break;
            }

            if (segment != null)
            {
                // simplify may return null, so degenerate segments are dropped here. In that case
                // neither the index nor lastPoint advances.
                segment = segment.simplify();
            }

            if (segment != null)
            {
                // Indices are consecutive across the whole path, counting only segments that are
                // kept. Because of this, index k equals the position in the list, which pointAt
                // relies on.
                lastSegment = new IndexedSegment(segment, index++, tags);
                if (subpathStart)
                {
                    subpathStart = false;
                    lastSegment.addTag(SegmentFlag.Start);
                }
                addSegment(lastSegment);
                // The end of the simplified segment is used as the next start, so each segment
                // stays joined to the one before it.
                lastPoint.set(segment.getEnd());
            }
            else if (tags.contains(SegmentFlag.Close) && lastSegment != null)
            {
                lastSegment.addTag(SegmentFlag.Close);
            }
            iterator.next();
        }

        // A trailing lone move would otherwise be lost, so it becomes a zero-length line as well.
        if (subpathStart)
        {
            // last subpath consisted only of a move -> insert a line segment
            // with zero length
            lastSegment = new IndexedSegment(new LineSegment(currentStart, currentStart), index);
            lastSegment.addTag(SegmentFlag.Start);
            addSegment(lastSegment);
        }
    }

    /**
     * Adds a segment to the path.
     */
    private void addSegment(IndexedSegment segment)
    {
        // The type flags and the bounds must be updated on every add. isCurved,
        // intersectParameters and getBounds2D read these cached values and never rescan the
        // segments.
        flags = flags.with(segment.getCurve().getSegmentType());
        bounds.extend(segment.getCurve().getControlBox());
        segments.add(segment);
        eventCache.set(0, null);
        eventCache.set(1, null);
    }

    /**
     * Returns a list of all segments.
     *
     * @return an unmodifiable list of all segments in this CurvePath.
     * @see #segmentIterator()
     */
    public List<IndexedSegment> getSegments()
    {
        return Collections.unmodifiableList(segments);
    }

    /**
     * Returns the integer bounds of this CurvePath.
     *
     * @return The bounding Rectangle.
     */
    @Override
    public Rectangle getBounds()
    {
        return getBounds2D().getBounds();
    }

    /**
     * Returns the bounds collected from the segments of this CurvePath,
     * or an empty Rectangle if there are none.
     *
     * @return The bounding Rectangle.
     */
    @Override
    public Rectangle2D getBounds2D()
    {
        BoundingBox boundingBox = copyBounds();
        // An empty path has invalid bounds, so an empty Rectangle at the origin is returned
        // instead.
        return boundingBox.isValid() ? boundingBox.toRectangle2D() : new Rectangle();
    }

    /**
     * Returns a copy of the bounds collected from the segments added so far.
     *
     * @return A BoundsBuilder describing all added segments.
     */
    public BoundsBuilder copyBounds()
    {
        return new BoundsBuilder(bounds);
    }

    /**
     * Calculates the bounds from the untransformed path iterator.
     *
     * @return The bounding box.
     */
    public BoundingBox computeBounds()
    {
        return computeBounds(null);
    }

    /**
     * Calculates the bounds from the path iterator using the given
     * optional transformation.
     *
     * @return The bounding box.
     */
    public BoundingBox computeBounds(AffineTransform transform)
    {
        // The transform is applied by the iterator, so the identity is passed to the bounds
        // calculation to avoid transforming twice.
        return Shapes.boundsOf(Affine2D.IDENTITY, getPathIterator(transform));
    }

    /**
     * Performs a ray-casting to test whether the given point is inside this
     * Shape's outline.
     */
    @Override
    public boolean contains(double x, double y)
    {
        return Path2D.contains(getPathIterator(null), x, y);
    }

    /**
     * Performs a ray-casting to test whether the given point is inside this
     * Shape's outline.
     */
    @Override
    public boolean contains(Point2D p)
    {
        return Path2D.contains(getPathIterator(null), p);
    }

    /**
     * Performs a ray-casting to test whether the given point is inside this
     * Shape's outline.
     */
    public boolean containsPoint(PlanePoint p)
    {
        return contains(p.getX(), p.getY());
    }

    /**
     * Performs an intersection-calculation to test whether the given rectangle
     * intersects the interior of this Shape.
     *
     * @return true if the shape interior intersects the rectangle; false otherwise.
     */
    @Override
    public boolean intersects(double x, double y, double w, double h)
    {
        return Path2D.intersects(getPathIterator(null), x, y, w, h);
    }

    /**
     * Performs an intersection-calculation to test whether the given rectangle
     * intersects the interior of this Shape.
     *
     * @return true if the shape interior intersects the rectangle; false otherwise.
     */
    @Override
    public boolean intersects(Rectangle2D r)
    {
        return Path2D.intersects(getPathIterator(null), r);
    }

    /**
     * Performs an intersection-calculation to test whether the CurvePath fully
     * contains the given area.
     *
     * @return true if the shape interior contains the rectangle; false otherwise.
     */
    @Override
    public boolean contains(double x, double y, double w, double h)
    {
        return Path2D.contains(getPathIterator(null), x, y, w, h);
    }

    /**
     * Performs an intersection-calculation to test whether the CurvePath fully
     * contains the given area.
     *
     * @return true if the shape interior contains the rectangle; false otherwise.
     */
    @Override
    public boolean contains(Rectangle2D r)
    {
        return Path2D.contains(getPathIterator(null), r);
    }

    /**
     * Returns a new Segment iterator.
     * This iterator iterates over all Segments instead of only their
     * representing lines.
     *
     * @return An iterator that uses the Segments' {@link Segment#getType()} method.
     */
    public PathIterator segmentIterator()
    {
        // Replays the segments as a PathIterator. A move is emitted before the first segment and
        // before every Start-tagged segment, and a close is emitted after every Close-tagged
        // segment.
        return new PathIterator()
        {
            private final Iterator<IndexedSegment> iter = segments.iterator();
            // This initializer runs before atStart and closed are used, which is why the instance
            // block below sets atStart afterwards.
            private IndexedSegment current = nextSegment();
            private boolean atStart;
            private boolean closed;

            {
                // the first segment always starts with a move
                if (current != null)
                {
                    atStart = true;
                }
            }

            @Override
            public int getWindingRule()
            {
                return CurvePath.this.windingRule.getValue();
            }

            @Override
            public boolean isDone()
            {
                // While closed is true, current is null but the iteration is not done yet, because
                // a close must still be emitted.
                return current == null && !closed;
            }

            @Override
            public void next()
            {
                // This step leaves the move pseudo-segment and stays on the same segment, which is
                // then emitted as its real type.
                if (atStart)
                {
                    atStart = false;
                }
                else if (!closed && current != null && current.getTags().contains(SegmentFlag.Close))
                {
                    // The close step is emitted as a separate step. current is cleared here and
                    // the following next() fetches the segment after it.
                    closed = true;
                    current = null;
                }
                else
                {
                    closed = false;
                    current = nextSegment();
                    if (current != null)
                    {
                        // Every later move comes only from the Start tag. A path built without
                        // Start tags emits just the initial move.
                        atStart = current.getTags().contains(SegmentFlag.Start);
                    }
                }
            }

            @Override
            public int currentSegment(float[] coords)
            {
                if (closed)
                {
                    return PathIterator.SEG_CLOSE;
                }

                Segment seg = current.getCurve();
                if (atStart)
                {
                    PlanePoint p0 = seg.getStart();
                    coords[0] = (float)p0.getX();
                    coords[1] = (float)p0.getY();
                    return PathIterator.SEG_MOVETO;
                }
                // Only the coordinates after the start point are written, because the start equals
                // the current point. Callers therefore need an array of length 6.
                seg.getCoords(coords);
                return seg.getSegmentType().degree;
            }

            @Override
            public int currentSegment(double[] coords)
            {
                if (closed)
                {
                    return PathIterator.SEG_CLOSE;
                }

                Segment seg = current.getCurve();
                if (atStart)
                {
                    PlanePoint p0 = seg.getStart();
                    coords[0] = p0.getX();
                    coords[1] = p0.getY();
                    return PathIterator.SEG_MOVETO;
                }
                seg.getCoords(coords);
                return seg.getSegmentType().degree;
            }

            private IndexedSegment nextSegment()
            {
                return iter.hasNext() ? iter.next() : null;
            }
        };
    }

    /**
     * Gets t fractional value and returns
     * the associated point.<p>
     * <br>
     * The integer part of {@code t} specifies the index of the Segment,
     * with {@code 0} being the first Segment, {@code 1} the second and so on,
     * while the fractional part specifies the point within the individual Segment,
     * with {@code 0.0} for the start point and {@code 1.0} for the end point.<p>
     * <br>
     * This function will abort if {@code t} is out of bounds:
     * {@code t} must be a value between {@code 0.0} and {@code m}, where {@code m}
     * is equal to {@link #getSegments()}{@code .size()}.
     *
     * @param t
     * 	The fractional place within the path. 
     * @return A point on the path.
     */
    public PlanePoint pointAt(double t)
    {
        if (t < 0.0 || t > segments.size())
        {
            throw new IllegalArgumentException(String.format("t=%f outside of allowed range [0, %d]!", t, segments.size()));
        }
        // For example, with t = 2.25 the code uses segment 2 at local parameter 0.25.
        int index = (int)Math.floor(t);
        // t equal to the segment count is the only way to reach the end of the last segment. For
        // an empty path this range check already fails for any t other than 0, and t = 0 then
        // fails in get(-1).
        if (index == segments.size())
        {
            // special case -> also accept index==segments.size() if t equals exactly segments.size()
            return segments.get(index - 1).getCurve().getEnd();
        }
        IndexedSegment segment = segments.get(index);
        return segment.getCurve().pointAt(t - index);
    }

    /**
     * Creates a subpath from the Segments indicated by {@code startT}..{@code endT}
     * and returns it as a new CurvePath.
     * <p>
     * {@code startT} and {@code endT} have the same meaning as in {@link #pointAt(double)}.
     *
     * @param startT
     * 	index of the split point near or at the start of the Segment.  
     * @param endT
     * 	index of the split point near or at the end of the Segment.
     * @return A new CurvePath containing only Segments in range.
     */
    public CurvePath subpath(double startT, double endT)
    {
        if (endT <= startT)
        {
            throw new IllegalArgumentException("endT needs to be larger than startT!");
        }
        if (startT < 0.0 || endT > segments.size())
        {
            throw new IllegalArgumentException("startT or endT not in range!");
        }
        int startIndex = (int)Math.floor(startT);
        int endIndex = (int)Math.floor(endT);
        // If endT equals the size exactly, it becomes the end of the last segment: endIndex is
        // size-1 and remT1 is 1.0.
        if (endIndex == segments.size())
        {
            // special case -> also accept index==segments.size() if t equals exactly segments.size()
            endIndex -= 1;
        }

        CurvePath result = new CurvePath();
        double remT0 = startT - startIndex;
        // Example: endT = 3.0 with 5 segments gives endIndex 3 and remT1 0.0. The last segment is
        // then split at 0, which leaves a degenerate first part.
        double remT1 = endT - endIndex;

        if (startIndex == endIndex)
        {
            // case 1: only a portion of a single Segment -> split there
            Segment curve1 = segments.get(startIndex).getCurve();
            Segment curve2;

            if (remT0 == 0.0)
            {
                // start at beginning
                if (remT1 == 1.0)
                {
                    // nothing to do!
                    curve2 = curve1;
                }
                else
                {
                    // cut end
                    curve2 = curve1.split(remT1).first;
                }
            }
            else
            {
                // cut start
                if (remT1 == 1.0)
                {
                    curve2 = curve1.split(remT0).second;
                }
                else
                {
                    // After cutting at remT1, the remaining piece is reparameterized to [0,1].
                    // remT0 therefore has to be rescaled. For example, with remT0 = 0.2 and remT1
                    // = 0.8, the second cut is at 0.25.
                    curve2 = curve1.split(remT1).first.split(remT0 / remT1).second;
                }
            }

            // The result always has a single segment tagged FIRST, whatever tags the source
            // segment had.
            result.addSegment(new IndexedSegment(curve2, 0, SegmentFlag.FIRST));
        }
        else
        {
            // case 2: more than one segment affected -> split the first and the last segment
            Segment curve1 = segments.get(startIndex).getCurve();
            int index = 0;
            // Splitting at remT0 = 0 returns the whole segment as the second part only if
            // Segment.split treats 0 that way.
            Segment curve2 = curve1.split(remT0).second;
            result.addSegment(new IndexedSegment(curve2, index++, SegmentFlag.FIRST));
            boolean start = false;

            for (int i = startIndex + 1; i < endIndex; i++)
            {
                IndexedSegment s = segments.get(i);
                de.torrino.util.Iterables<SegmentFlag> tags = s.getTags();
                // Close tags are dropped until a Start tag has been seen inside the range. This is
                // because the leading subpath of the result begins part-way along a subpath and
                // must not be closed back to that point.
                if (tags.contains(SegmentFlag.Close) && !start)
                {
                    // a Close tag may occur somewhere in the
                    // middle of a path ->
                    // Remove those Close tags until the next subpath starts
                    tags = tags.without(SegmentFlag.Close);
                }
                if (tags.contains(SegmentFlag.Start))
                {
                    start = true;
                }
                result.addSegment(new IndexedSegment(s.getCurve(), index++, tags));
            }

            curve1 = segments.get(endIndex).getCurve();
            curve2 = curve1.split(remT1).first;
            // The trailing cut segment carries no tags, so a Close on the source segment is not
            // copied.
            result.addSegment(new IndexedSegment(curve2, index));
        }
        return result;
    }

    /**
     * Returns a PathIterator over this Path's segments, optionally transformed.
     *
     * @see #segmentIterator()
     */
    @Override
    public PathIterator getPathIterator(AffineTransform at)
    {
        // All Shape queries go through here, so contains and intersects follow the stored segments
        // and winding rule.
        return at == null ? segmentIterator() : new TransformedPathIterator(segmentIterator(), at);
    }

    /**
     * Returns a PathIterator over this Path's lines.
     *
     * @see #segmentIterator()
     */
    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness)
    {
        return new FlatteningPathIterator(getPathIterator(at), flatness);
    }

    /**
     * Returns a flags containing the types of segments that this path consists of.
     *
     * @return a flag containing the types of segments of this path.
     */
    public de.torrino.util.Iterables<Segment.SegmentType> getFlags()
    {
        return flags;
    }

    /**
     * @return {@code true} if none of the segments is of type {@link Segment.SegmentType#Linear}.
     */
    public boolean isCurved()
    {
        // This is also true for an empty path, whose flags hold no type.
        return !flags.contains(Segment.SegmentType.Linear);
    }

    /**
     * @return {@code true} if there are no segments in this CurvePath.
     */
    public boolean isEmpty()
    {
        return this.segments.isEmpty();
    }

    /**
     * Adds the segments from the other CurvePath to this CurvePath.
     *
     * @param other
     * 	The CurvePath to append.
     * @param connect
     * 	if {@code true} a new straight Segment is added that connects the current last Segment of
     * 	the CurvePath with the first Segment of the new CurvePath.
     */
    public void append(CurvePath other, boolean connect)
    {
        if (other.isEmpty())
        {
            return;
        }

        // Indices continue from the current size, so they stay equal to the list positions.
        int index = segments.size();
        if (connect && !isEmpty())
        {
            Segment segment = new LineSegment(segments.getLast().getCurve().getEnd(), other.segments.getFirst().getCurve().getStart());
            segment = segment.simplify();
            if (segment != null)
            {
                // The connecting line is tagged FIRST. Other's segments keep their own tags, so
                // other's first Start still emits a move after it.
                addSegment(new IndexedSegment(segment, index++, SegmentFlag.FIRST));
            }
        }
        for (IndexedSegment x : other.segments)
        {
            addSegment(new IndexedSegment(x.getCurve(), index++, x.getTags()));
        }
    }

    /**
     * Builds the crossing event list for the given curve number.
     */
    private List<CrossingEvent> buildEvents(int curve)
    {
        // Each segment produces exactly one start event and one end event.
        List<CrossingEvent> events = new ArrayList<>(2 * segments.size());
        for (IndexedSegment segment : segments)
        {
            SegmentRef ref = new SegmentRef(curve, segment);
            events.add(new CrossingEvent(true, ref, startCoord));
            events.add(new CrossingEvent(false, ref, endCoord));
        }
        Collections.sort(events);
        return events;
    }

    private List<CrossingEvent> getEvents(int curve)
    {
        // The cache key is the curve number. Calling this for the same path with a different
        // number gives a separate list, and its refs carry that number.
        List<CrossingEvent> list = eventCache.get(curve);
        if (list == null)
        {
            list = buildEvents(curve);
            eventCache.set(curve, list);
        }
        return list;
    }

    /**
     * Merges two sorted event lists into on big sorted list.
     * Both list must be sorted ascending, the resulting list will
     * contain all elements of both lists sorted ascending.
     */
    @SuppressWarnings("JavaDoc")
    private static LinkedList<CrossingEvent> merge(List<CrossingEvent> list1, List<CrossingEvent> list2)
    {
        if (list1.isEmpty())
        {
            return new LinkedList<>(list2);
        }
        if (list2.isEmpty())
        {
            return new LinkedList<>(list1);
        }

        LinkedList<CrossingEvent> result = new LinkedList<>();
        Iterator<CrossingEvent> it1 = list1.iterator();
        Iterator<CrossingEvent> it2 = list2.iterator();
        Iterator<CrossingEvent> rem = null;

        CrossingEvent c1 = it1.next();
        CrossingEvent c2 = it2.next();

        // Ties go to list2. The loop stops as soon as one list runs out, and the event held from
        // the other list is added below before the rest.
        for (;;)
        {
            if (c1.compareWith(c2) < 0)
            {
                result.add(c1);
                if (it1.hasNext())
                {
                    c1 = it1.next();
                }
                else
                {
                    c1 = null;
                    break;
                }
            }
            else
            {
                result.add(c2);
                if (it2.hasNext())
                {
                    c2 = it2.next();
                }
                else
                {
                    c2 = null;
                    break;
                }
            }
        }

        if (c1 != null)
        {
            rem = it1;
            result.add(c1);
        }
        else
        {
            rem = it2;
            result.add(c2);
        }
        while (rem.hasNext())
        {
            CrossingEvent c = rem.next();
            result.add(c);
        }
        return result;
    }

    private static boolean isSorted(Iterable<CrossingEvent> events)
    {
        CrossingEvent last = null;
        for (CrossingEvent c : events)
        {
            if (last != null && last.compareWith(c) > 0)
            {
                return false;
            }
            last = c;
        }
        return true;
    }

    /**
     * Returns a list of all intersection points between {@code this} and the other CurvePath.
     * The returned list contains one Pair for each intersection found, where
     * each Pair denotes the exact real "segment number" where the intersection is
     * situated (integer part) and the remaining real parameter (fraction part) on the segment.
     *
     * The following example shows how to calculate the points:
     *
     * <code>
     *     CurvePath a = ..., b = ...;
     *     Collection<Pair<Double>> params = a.intersectParameters(b);
     *     for (Pair &lt; Double &gt; p3 : params)
     *     {
     *         PlanePoint p = a.pointAt(p3.first);
     *         // Point 'p' is on curvePath 'a'
     *         PlanePoint p2 = b.pointAt(p3.second);
     *         // Point 'p2' is on curvePath 'b'
     *     }
     * </code>
     *
     * During the search for line intersections, a line sweep
     * algorithm is used. The algorithm will construct a list of
     * {@link CrossingEvent}s that will be sorted by their y coordinate and then
     * queried for possible intersections which still exist somewhere along the horizontal line.
     *
     * @param other
     * 	The object to intersect with.
     * @return a List of all intersection parameters. Will be empty if no intersection found.
     */
    public Collection<Pair<Double>> intersectParameters(CurvePath other)
    {
        // When either path has a line segment, the check passes. It fails only when neither has
        // one, which includes any empty path.
        if (isCurved() && other.isCurved())
        {
            throw new IllegalArgumentException("Cannot calculate clip parameters of two non-linear curves!");
        }
        if (other.isEmpty() || isEmpty() || !Shapes.overlaps(this.getBounds2D(), other.getBounds2D()))
        {
            // at least one of the curves is empty or the bounds don't intersect
            return Collections.emptyList();
        }

        // Events of this path carry curve number 0 and the other path's events carry 1. The sweep
        // relies on these numbers to index active and result.
        LinkedList<CrossingEvent> events = merge(getEvents(0), other.getEvents(1));

        // Runs only with assertions enabled. The loop below relies on ascending order of y.
        assert isSorted(events);

        Pair<List<Double>> result = Pair.ofSame(new LinkedList<>(), new LinkedList<>());
        Pair<Collection<SegmentRef>> active = Pair.ofSame(new LinkedList<>(), new LinkedList<>());

        while (!events.isEmpty())
        {
            CrossingEvent event = events.removeFirst();
            int segmentCurve = event.getRef().index;
            // Candidates are tested only when a segment enters, and only against the other curve's
            // active segments. Every pair with overlapping y ranges is therefore tested exactly
            // once.
            if (event.isStart())
            {
                // Maps curve 0 to 1 and curve 1 to 0.
                int otherCurve = 1 - segmentCurve;

                active.get(segmentCurve).add(event.getRef());
                Collection<?> otherList = active.get(otherCurve);
                if (otherList.isEmpty())
                {
                    continue;
                }

                IndexedSegment indexedSegment = event.getSegment();
                double startX = indexedSegment.getStartX();
                double endX = indexedSegment.getEndX();
                Segment segment = event.getCurve();
                int segmentIndex = indexedSegment.getIndex();
                for (SegmentRef ref : ((Collection<SegmentRef>)otherList))
                {
                    IndexedSegment otherSeg = ref.getSegment();
                    // This checks bounding boxes only. A real intersection test follows in
                    // segment.intersectWith.
                    if (startX > otherSeg.getEndX() || endX < otherSeg.getStartX())
                    {
                        // the x ranges of both segments' bounds don't overlap
                        continue;
                    }
                    Collection<Pair<Double>> intersections = segment.intersectWith(ref.getCurve());
                    if (!intersections.isEmpty())
                    {
                        List<Double> left = result.get(segmentCurve);
                        List<Double> right = result.get(1 - segmentCurve);
                        int otherSegmentIndex = ref.getSegment().getIndex();
                        for (Pair<Double> isPoint : intersections)
                        {
                            // Adding the segment index turns a local parameter into a path
                            // parameter that pointAt can use. For example, a hit at 0.4 on segment
                            // 3 gives 3.4.
                            left.add(isPoint.first + segmentIndex);
                            right.add(isPoint.second + otherSegmentIndex);
                        }
                    }
                }
            }
            else
            {
                active.get(segmentCurve).remove(event.getRef());
            }
        }
        if (result.get(0).isEmpty())
        {
            // nothing found
            return Collections.emptyList();
        }
        // Both lists receive one entry per intersection, so they have the same length and can be
        // zipped.
        List<Pair<Double>> finalList = new ArrayList<>(result.get(0).size());
        Iterator<Double> lit = result.get(0).iterator();
        Iterator<Double> rit = result.get(1).iterator();
        for (; lit.hasNext(); )
        {
            finalList.add(Pair.ofSame(lit.next(), rit.next()));
        }
        return finalList;
    }

    /**
     * Returns the parts of {@code this} which lie inside the given other
     * CurvePath.
     *
     * @param other
     * 	The clipping path.
     * @return A CurvePath with the parts of this path inside {@code other}, or {@code null}.
     */
    public CurvePath intersect(CurvePath other)
    {
        return clip(other, false);
    }

    /**
     * Keeps the parts of this path inside the other path, or outside of it if {@code invert} is set.
     */
    public CurvePath clip(CurvePath other, boolean invert)
    {
        if (isEmpty() || other.isEmpty())
        {
            return null;
        }
        Collection<Pair<Double>> params = intersectParameters(other);
        if (params.isEmpty())
        {
            // When the paths do not cross, this path lies wholly inside or wholly outside other,
            // so one point or rectangle test decides the result.
            Rectangle2D bounds = copyBounds().toRectangle2D();
            if (bounds.isEmpty())
            {
                // An empty rectangle means zero width or height: a point, or a horizontal or
                // vertical line. Rectangle containment would fail for it, so corner points are
                // tested instead.
                double width = bounds.getWidth(), height = bounds.getHeight();
                if (width == 0 && height == 0)
                {
                    // ^ binds looser than the method call, so this evaluates as invert XOR
                    // contains.
                    return invert ^ other.contains(bounds.getMinX(), bounds.getMinY()) ? this : null;
                }
                return invert ^ (other.contains(bounds.getMinX(), bounds.getMinY())
                    && other.contains(bounds.getMaxX(), bounds.getMaxY())) ?
                        this : null;
            }
            return invert ^ other.contains(copyBounds().toRectangle2D()) ? this : null;
        }
        List<Double> splits = Lists.map(params, p -> p.first);
        // The path's end is added as the final split, so the last piece is included.
        splits.add((double)segments.size());
        Collections.sort(splits);

        double last = 0;
        CurvePath result = new CurvePath();
        for (double dx : splits)
        {
            // Duplicate split values are skipped, so no zero-length piece is produced.
            if (dx > last)
            {
                // The midpoint parameter of each piece decides whether the whole piece lies inside
                // other.
                if (invert ^ other.containsPoint(pointAt(0.5 * (dx + last))))
                {
                    result.append(subpath(last, dx), false);
                }
                last = dx;
            }
        }
        return result;
    }

    public static CurvePath from(Shape shape)
    {
        // A CurvePath is returned as the same instance, not a copy.
        return shape instanceof CurvePath ? (CurvePath)shape : new CurvePath(shape);
    }

    /**
     * Returns the sorted distinct first values of all intersections of the
     * specified line with this curve's Segments.
     *
     * @param pointOnLine
     * 	Any point on the line to use.
     * @param directionOfLine
     * 	The relative direction vector of the line.
     *
     * @return array of the intersection values.
     */
    public double[] lineIntersections(PlanePoint pointOnLine, Vector2 directionOfLine)
    {
        if (directionOfLine.isZero())
        {
            throw new IllegalArgumentException("directionOfLine is zero!");
        }

        // The second point defines the line together with pointOnLine. This is why a zero
        // direction is rejected above.
        PlanePoint p2 = pointOnLine.add(directionOfLine);

        // The TreeSet removes duplicate values and sorts them, for example where adjacent segments
        // meet on the line.
        Set<Double> xCoords = new TreeSet<>();

        for (IndexedSegment segment : segments)
        {
            Segment curve = segment.getCurve();
            Collection<Pair<Double>> hits = curve.intersectLine(pointOnLine, p2);
            Lists.addAllMapped(xCoords, hits, p -> p.first);
        }
        if (xCoords.isEmpty())
        {
            return EmptyArrays.DOUBLE;
        }
        return Lists.toDoubleArray(xCoords);
    }

    public IndexedSegment getFirstSegment()
    {
        return segments.getFirst();
    }

    /**
     * Transforms this CurvePath using an affine transformation and returns
     * the transformed path as a new CurvePath instance.
     *
     * @param affine
     * 	an affine transformation.
     *
     * @return A new CurvePath with the given transformation applied, or this path for the identity.
     */
    public CurvePath transform(Affine2D affine)
    {
        if (affine.isIdentity())
        {
            // The same instance is returned, so callers must not assume they get a new path.
            return this;
        }
        CurvePath result = new CurvePath();
        for (IndexedSegment s : segments)
        {
            result.addSegment(s.transform(affine));
        }
        return result;
    }

    public IndexedSegment getLastSegment()
    {
        return segments.getLast();
    }

    public static CurvePath fromLine(Line2D line)
    {
        return fromPoints(line.getX1(), line.getY1(), line.getX2(), line.getY2());
    }

    public static CurvePath fromPoints(double x1, double y1, double x2, double y2)
    {
        CurvePath result = new CurvePath();
        result.addSegment(new IndexedSegment(new LineSegment(new double[]{x1, y1, x2, y2}), 0, SegmentFlag.FIRST));
        return result;
    }

    public static CurvePath fromPolygon(PolylineCurve<?> path, Transform transform)
    {
        CurvePath result = new CurvePath();
        Point3 prev = null;
        // Starts at -1 and is incremented after each point, so it holds the index of prev when
        // each PolygonSegment is built.
        int index = -1;
        for (Point3 p : path)
        {
            int resultSize = result.segments.size();
            if (prev != null)
            {
                Segment segment = new ProjectedSegment(index, transform, new Point3D(prev), new Point3D(p)).simplify();
                if (segment != null)
                {
                    // The index is the current size, not the point index, so dropped degenerate
                    // edges leave no gaps.
                    result.addSegment(new IndexedSegment(segment, resultSize, resultSize == 0 ? SegmentFlag.FIRST : SegmentFlag.NONE));
                }
            }
            prev = p;
            index++;
        }
        // The closing edge is added only for closed paths with at least 3 points. Closing a
        // 2-point path would just repeat its single edge backwards.
        if (path.isClosed() && path.size() > 2)
        {
            assert prev != null;
            Segment segment = new ProjectedSegment(index, transform, new Point3D(prev), new Point3D((Point3)path.get(0))).simplify();
            if (segment != null)
            {
                result.addSegment(new IndexedSegment(segment, result.segments.size(), SegmentFlag.CLOSING));
            }
            else if (!result.segments.isEmpty())
            {
                // mark the last segment as a closing segment
                result.segments.getLast().addTag(SegmentFlag.Close);
            }
        }
        return result;
    }

    private interface CoordFunction
    {
        /**
         * Returns the primary coordinate from the Segment.
         */
        double getCoord(IndexedSegment segment);
    }

    /**
     * Segment class that contains information about its index and its tags.
     */
    public static class IndexedSegment
    {
        private final Segment curve;
        private final int index;
        private de.torrino.util.Iterables<SegmentFlag> tags;
        /**
         * The bounding box is taken once at construction. Because curve is final, these values
         * stay correct, and they key both the sweep events and the x-overlap test.
         */
        private final double startX, endX, startY, endY;

        public IndexedSegment(Segment curve, int index, de.torrino.util.Iterables<SegmentFlag> tags)
        {
            this.curve = curve;
            this.index = index;
            this.tags = tags;

            BoundingBox bnd = curve.getControlBox();
            PlanePoint min = bnd.getMin();
            PlanePoint max = bnd.getMax();
            startX = min.getX();
            startY = min.getY();
            endX = max.getX();
            endY = max.getY();
        }

        public IndexedSegment(Segment curve, int index)
        {
            this(curve, index, SegmentFlag.NONE);
        }

        public int getIndex()
        {
            return index;
        }

        public Segment getCurve()
        {
            return curve;
        }

        public void addTag(SegmentFlag tag)
        {
            tags = tags.with(tag);
        }

        public boolean hasTag(SegmentFlag tag)
        {
            return tags.contains(tag);
        }

        public de.torrino.util.Iterables<SegmentFlag> getTags()
        {
            return tags;
        }

        public double getStartX()
        {
            return startX;
        }

        public double getEndX()
        {
            return endX;
        }

        public double getStartY()
        {
            return startY;
        }

        public double getEndY()
        {
            return endY;
        }

        public IndexedSegment transform(Affine2D affine)
        {
            return new IndexedSegment(curve.transform(affine), index, tags);
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            for (SegmentFlag x : SegmentFlag.values())
            {
                if (hasTag(x))
                {
                    if (sb.length() == 0)
                    {
                        sb.append(" // ");
                    }
                    else
                    {
                        sb.append("+");
                    }
                    sb.append(x);
                }
            }
            return String.format("IndexedSegment(#%d, %s)%s", index, curve, sb);
        }
    }

    private static class SegmentRef
    {
        /**
         * The curve number, 0 or 1, that sets which active and result slot this ref belongs to.
         */
        private final int index;
        private final IndexedSegment segment;

        SegmentRef(int index, IndexedSegment segment)
        {
            this.index = index;
            this.segment = segment;
        }

        public IndexedSegment getSegment()
        {
            return segment;
        }

        public Segment getCurve()
        {
            return segment.getCurve();
        }
    }

    /**
     * Equality is not overridden, so active.remove removes the exact SegmentRef instance added by
     * the matching start event.
     */
    private static class CrossingEvent implements Comparable
    {
        private final boolean start;
        private final SegmentRef ref;
        private final CoordFunction coordFn;

        CrossingEvent(boolean start, SegmentRef ref, CoordFunction coordFn)
        {
            this.start = start;
            this.ref = ref;
            this.coordFn = coordFn;
        }

        public boolean isStart()
        {
            return start;
        }

        public SegmentRef getRef()
        {
            return ref;
        }

        public double getCoord()
        {
            return coordFn.getCoord(ref.getSegment());
        }

        public Segment getCurve()
        {
            return ref.getCurve();
        }

        public IndexedSegment getSegment()
        {
            return ref.getSegment();
        }

        /**
         * Compares two CrossingEvents on their coordinate.
         */
        @Override
        public int compareTo(Object o)
        {
            return compareWith((CrossingEvent)o);
        }

        /**
         * Compares two CrossingEvents on their coordinate.
         */
        public int compareWith(CrossingEvent o)
        {
            // Only the coordinate is compared. Events with equal coordinates have no defined order
            // between start and end, or between the two curves.
            return Double.compare(getCoord(), o.getCoord());
        }
    }
}
