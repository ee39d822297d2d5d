/*
 * Growable list of 3D vertices that also serves as a read-only polyline. The mutating entry
 * points, including the ArrayList add, set and remove(int) overrides, route to the vertex methods.
 * These store point.mutableCopy() and drop the cached bounds, so toXmlElement recomputes them on
 * next use. build wraps the vertices and a clamped knot array in a Trajectory. mapPoints gives a
 * transformed view that reads through to this list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ListIterator;
import java.util.Spliterator;

public class PolylineBuilder extends ArrayList<Point3D> implements ReadOnlyList<Point3D>
{
    /**
     * A plain flag; changing it does not clear cachedBounds.
     */
    private boolean closed;
    /**
     * Null until toXmlElement computes the bounds, and reset to null by the vertex-changing
     * methods defined here.
     */
    private Bounds3D cachedBounds = null;

    public PolylineBuilder(final int initialCapacity)
    {
        this(initialCapacity, false);
    }

    public PolylineBuilder()
    {
        this(false);
    }

    public PolylineBuilder(Collection<? extends Point3D> c)
    {
        this(c, false);
    }

    public PolylineBuilder(ListLike<? extends Point3D> mapList)
    {
        this(mapList, false);
    }

    public PolylineBuilder(int initialCapacity, boolean closed)
    {
        super(initialCapacity);
        this.closed = closed;
    }

    public PolylineBuilder(boolean closed)
    {
        this.closed = closed;
    }

    public PolylineBuilder(Collection<? extends Point3D> c, boolean closed)
    {
        // Points from the collection are stored as given, without going through addVertex and
        // mutableCopy.
        super(c);
        this.closed = closed;
    }

    public PolylineBuilder(ListLike<? extends Point3D> mapList, boolean closed)
    {
        super(mapList.size());
        // Routed through addVertex, so each stored point is its mutableCopy result.
        mapList.forEach(this::addVertex);
        this.closed = closed;
    }

    public PolylineBuilder(boolean closed, ListLike<? extends Point3D> mapList)
    {
        super(mapList.size());
        this.closed = closed;
        // Same as the constructor above with its arguments swapped, except that closed is set
        // before the vertices are added.
        for (Point3D p: mapList)
        {
            addVertex(p);
        }
    }

    @Override
    public boolean isClosed()
    {
        return closed;
    }

    public void setClosed(boolean closed)
    {
        this.closed = closed;
    }

    public Point3D setVertex(int index, Point3D point)
    {
        cachedBounds = null;
        // The stored element is point.mutableCopy(), not point itself; the replaced element is
        // returned.
        return super.set(index, point.mutableCopy());
    }

    public boolean addVertex(Point3D point)
    {
        cachedBounds = null;
        return super.add(point.mutableCopy());
    }

    /** Adds a copy of the point as the last vertex. */
    public boolean addVertex(Point3 point)
    {
        return addVertex(new Point3D(point));
    }

    /**
     * Returns the polyline through the vertices, with the parameters start and end at its first and
     * last vertex and the whole numbers between them at the vertices in between.
     */
    public Curve3D<Point3, Point3D, Vector3D, Point3, Vector3D> build(double start, double end)
    {
        // The array holds n + 2 knots: start and end at both ends, and between them whole numbers
        // counting up from the largest integer not above start, each clamped into [start, end].
        // Example: start = 0.5, end = 3 and 3 vertices give first = 0 and knots 0.5, 0.5, 1, 2, 3.
        final int n = size();
        final double first = Math.ceil(start) == start ? start : Math.ceil(start) - 1;
        final double[] knots = new double[n + 2];
        for (int i = 0; i < n; i++)
        {
            knots[i + 1] = Math.max(start, Math.min(end, first + i));
        }
        knots[0] = start;
        knots[n + 1] = end;
        return new Trajectory<>(new KnotVector(1, knots), new Vec3List(this));
    }

    public void insertVertex(int index, Point3D point)
    {
        cachedBounds = null;
        super.add(index, point.mutableCopy());
    }

    public Point3D getPoint(int index)
    {
        // Removes and returns the vertex at index, shifting later vertices down; remove(int)
        // delegates here.
        cachedBounds = null;
        return super.remove(index);
    }

    @Override
    public void clear()
    {
        cachedBounds = null;
        super.clear();
    }

    @Override
    public boolean remove(Object o)
    {
        // The cache is cleared only when an element was actually removed.
        if (super.remove(o))
        {
            cachedBounds = null;
            return true;
        }
        return false;
    }

    @Override
    public Bounds3D toXmlElement()
    {
        // cached until the list is modified
        if (cachedBounds == null)
        {
            // The ReadOnlyList default computes the bounds; the toImmutable result is what gets
            // cached and handed out.
            cachedBounds = ReadOnlyList.super.toXmlElement().toImmutable();
        }
        return cachedBounds;
    }

    public void applyTransform(Transform transform)
    {
        // An identity transform leaves the vertices and the cached bounds untouched.
        if (transform.isIdentity())
        {
            return;
        }

        cachedBounds = null;
        final ListIterator<Point3D> i = this.listIterator();
        while (i.hasNext())
        {
            // Each vertex is replaced in place by its transformed point through the list iterator;
            // the cache was already cleared above.
            i.set(transform.apply(i.next()));
        }
    }

    @Override
    public ReadOnlyList<Point3D> mapPoints(Transform transform)
    {
        // The view holds no copy: size, points and parameter range are read from this list on each
        // call, so later edits here show through.
        return new ReadOnlyList<Point3D>()
        {
            @Override
            public boolean isClosed()
            {
                return PolylineBuilder.this.isClosed();
            }

            public Point3D getMapped(int i)
            {
                return transform.apply(PolylineBuilder.this.get(i));
            }

            @Override
            public int size()
            {
                return PolylineBuilder.this.size();
            }

            @Override
            public RealInterval getParameterRange()
            {
                return PolylineBuilder.this.getParameterRange();
            }

            @Override
            public Point3D pointAt(double t)
            {
                return transform.apply(PolylineBuilder.this.pointAt(t));
            }

            @Override
            public Bounds3D exportXml()
            {
                // Collects the mapped points into a fresh PointListBuilder on every call; nothing
                // is cached here.
                final PointListBuilder out = new PointListBuilder();
                this.forEach(p -> out.addPoint(p));
                return out;
            }

            @Override
            public boolean isClosedCurve()
            {
                return PolylineBuilder.this.isClosedCurve();
            }

            @Override
            public ReadOnlyList<Point3D> mapPoints(Transform t)
            {
                // Composes t with this view's transform and maps the underlying list once, instead
                // of wrapping one view in another.
                return PolylineBuilder.this.mapPoints(t.concatenate(transform));
            }

            @Override
            public Curve3D<Point3, Point3D, Vector3D, Point3, Vector3D> subCurve(double startParam, double endParam)
            {
                // Cuts the untransformed curve first, then transforms the piece.
                return PolylineBuilder.this.subCurve(startParam, endParam).transform(transform);
            }

            @Override
            public Point3D get(int index)
            {
                return getMapped(index);
            }
        };
    }

    @Override
    public Spliterator<Point3D> spliterator()
    {
        return super.spliterator();
    }

    @Override
    public PolylineBuilder copy()
    {
        // The copied list goes through the Collection constructor, which stores elements as given,
        // and keeps the closed flag.
        return new PolylineBuilder(Lists.copy(this), closed);
    }

    @Override
    public Point3D remove(int index)
    {
        // These ArrayList overrides redirect to the vertex methods, so plain list calls also store
        // mutableCopy results and clear the cache.
        return getPoint(index);
    }

    @Override
    public void add(int index, Point3D element)
    {
        insertVertex(index, element);
    }

    @Override
    public boolean add(Point3D point)
    {
        return addVertex(point);
    }

    @Override
    public Point3D set(int index, Point3D point)
    {
        return setVertex(index, point);
    }
}
