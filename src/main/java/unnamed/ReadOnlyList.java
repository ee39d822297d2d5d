package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The vertices of a polyline, read by index; the polyline runs through them with parameter i at
 * vertex i, and a closed one wraps back from the last vertex to the first.
 */
public interface ReadOnlyList<T extends Point3> extends Iterable<T> {

    /** Returns the number of vertices. */
    int size();

    /** Returns the vertex at the index. */
    T get(int index);

    /** Tells whether the last vertex connects back to the first. */
    boolean isClosed();

    /** Returns a live view of the vertices mapped by the transform. */
    ReadOnlyList<T> mapPoints(Transform transform);

    /** Returns the vertices in order. */
    @Override
    default Iterator<T> iterator() {
        return new Iterator<T>() {
            private int next;

            @Override
            public boolean hasNext() {
                // size() is read on every call, so the iterator follows a list that changes while
                // it is being iterated.
                return next < size();
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return get(next++);
            }
        };
    }

    /** Returns the parameters of the polyline: [0, size-1], or [0, size] when closed. */
    default RealInterval getParameterRange() {
        // Closing adds the segment from the last vertex back to the first: 4 vertices give [0,3]
        // open and [0,4] closed.
        return RealInterval.of(0, isClosed() ? size() : size() - 1);
    }

    /** Returns the point at the parameter, between the vertices on either side of it. */
    default Point3D pointAt(double t) {
        final int n = size();
        if (n == 1) {
            return new Point3D(get(0));
        }
        final int segments = isClosed() ? n : n - 1;
        // A t outside the range is put in the first or last segment, so f leaves [0,1] and the
        // point is extrapolated along that segment. With 3 open vertices, t = 2 gives i = 1, f = 1
        // and vertex 2.
        final int i = Math.max(0, Math.min(segments - 1, (int) Math.floor(t)));
        final double f = t - i;
        final Point3 a = get(i);
        // For the closing segment i + 1 equals n and wraps to vertex 0.
        final Point3 b = get((i + 1) % n);
        return new Point3D(a.getX() + f * (b.getX() - a.getX()), a.getY() + f * (b.getY() - a.getY()),
                a.getZ() + f * (b.getZ() - a.getZ()));
    }

    /** Returns the box around the vertices. */
    default Bounds3D toXmlElement() {
        final Bounds3DBuilder bounds = new Bounds3DBuilder();
        forEach(bounds::addPoint);
        return bounds;
    }

    /** Returns the box around the vertices. */
    default Bounds3D exportXml() {
        return toXmlElement();
    }

    /** Tells whether the polyline ends where it starts. */
    default boolean isClosedCurve() {
        return isClosed();
    }

    /** Returns the part of the polyline between the two parameters. */
    default Curve3D<Point3, Point3D, Vector3D, Point3, Vector3D> subCurve(double start, double end) {
        if (start > end) {
            throw new IllegalArgumentException(String.format("subCurve with invalid start and end: %s > %s", start, end));
        }
        // Whole parameters inside [start, end] pick vertices, and ends between vertices are
        // interpolated: 1.5 to 3 gives pointAt(1.5), vertex 2 and vertex 3.
        final int from = (int) Math.ceil(start);
        final int to = (int) Math.floor(end);
        // Room for the vertices from from to to, plus the two interpolated ends.
        final PolylineBuilder part = new PolylineBuilder(to - from + 3);
        if (from != start) {
            part.addVertex(pointAt(start));
        }
        for (int i = from; i <= to; i++) {
            // The modulo lets a closed list reach its first vertex again: with 4 vertices,
            // parameter 4 is vertex 0.
            part.addVertex(get(i % size()));
        }
        if (to != end) {
            part.addVertex(pointAt(end));
        }
        return part.build(start, end);
    }

    /** Returns a copy of the vertices that later changes of this list do not reach. */
    default ReadOnlyList<? extends Point3> copy() {
        // The builder also takes the closed flag, so the copy keeps isClosed.
        final PolylineBuilder points = new PolylineBuilder(size(), isClosed());
        forEach(points::addVertex);
        return points;
    }
}
