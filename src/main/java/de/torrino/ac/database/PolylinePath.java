/*
 * Collects the vertices of a 3D polyline and turns them into drawable contours and handle shapes.
 * A vertex may carry start and end widths and an arc centre. addVertex links each accepted vertex
 * to its predecessor by storing the segment vector on both, and close links the last vertex back
 * to the first. render reads those links through Edge objects and chooses one of four outputs: sub
 * lines for a breakable patterned line, a repeating pattern, wide segments offset into left and
 * right point pairs, or the raw vertices. The results stay in contours and curves until the next
 * render, and getStages, getHandles, getFilterValues and removeFrom read them, so render must run
 * first.
 */
package de.torrino.ac.database;

import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import unnamed.MutableVector2;
import unnamed.Geometries;
import unnamed.Lists;
import unnamed.Matrix3x3;
import unnamed.OrderedPair;
import unnamed.Pair;
import unnamed.MutableVector3D;
import unnamed.PolylineBuilder;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;

/**
 * A 3D polyline made of vertices, rendered into contours.
 */
public class PolylinePath implements ProtoLine
{
    /**
     * Shared zero-length arrays, used as toArray type hints and as the empty result of a render.
     */
    private static final TransformedShape<?>[] emptyCurves = new TransformedShape<?>[0];
    private static final Contour[] emptyContours = new Contour[0];
    private static final Point3[] emptyElements = new Point3[0];
    private static final Vertex[] emptyVertices = new Vertex[0];
    private final boolean widthAllowed = false;
    /**
     * Sum of the untransformed segment lengths accepted by addVertex, plus the closing segment
     * once close runs. render's sub-line split reads it on each part to drop a closing part of
     * zero length.
     */
    private double length = 0; // distance of total polyline
    /**
     * Either a LinkedList or a presized ArrayList, depending on the constructor; the get(i) calls
     * in close and render take linear time on the LinkedList.
     */
    private final List<Vertex> vertices;
    /** Normal of the plane of this line, may be null. */
    private Vector3D plane;
    /**
     * Set once by close; after that addVertex throws.
     */
    private boolean closed = false;
    /**
     * Reported by isHidden. render sets it when the line was split into sub lines or drawn as a
     * repeating pattern, and clears it when the line is drawn plainly.
     */
    private boolean offsetApplied = false;

    /**
     * Tail of vertices, kept so addVertex can link a new vertex to it without a list lookup.
     */
    private Vertex lastVertex = null;
    /**
     * Output of the last render; it is null until render first runs, so getStages returns null
     * before that.
     */
    private Contour[] contours;
    /**
     * Handle shapes from the last render; reset to the empty array at the start of every render.
     */
    private TransformedShape<?>[] curves;

    public PolylinePath()
    {
        this((Vector3D) null);
    }

    public PolylinePath(final Vector3D normal)
    {
        this.vertices = new LinkedList<Vertex>();
        plane = normal;
    }

    public PolylinePath(final int size)
    {
        this(size, null);
    }

    /**
     * Presizes the ArrayList for size vertices; the line can still grow past that.
     */
    public PolylinePath(final int size, final Vector3D base)
    {
        vertices = new ArrayList<Vertex>(size);
        this.plane = base;
    }

    public boolean isEmpty()
    {
        return vertices.isEmpty();
    }

    /**
     * Appends a vertex in the z = 0 plane.
     */
    public void add(final double x, final double y)
    {
        addVertex(x, y, 0);
    }

    /**
     * Appends a 2D point as a vertex in the z = 0 plane.
     */
    public void add(final PlanePoint point)
    {
        addVertex(point.getX(), point.getY(), 0);
    }

    /**
     * Appends a vertex; the same as {@link #addVertex(Point3)}.
     */
    public void add(final Point3 point)
    {
        addVertex(point);
    }

    public void addVertex(final Point3 vertex)
    {
        this.addVertex(vertex.getX(), vertex.getY(), vertex.getZ());
    }

    /**
     * p and q become the vertex's start and end widths, and center is stored as its arc centre.
     */
    public void addVertex(final Point3 vertex, final double p, final double q, final PlanePoint center)
    {
        this.addVertex(vertex.getX(), vertex.getY(), vertex.getZ(), p, q, center);
    }

    public void addVertex(final double a, final double b, final double z)
    {
        this.addVertex(new Vertex(a, b, z));
    }

    public void addVertex(final double x, final double y, final double z, final double p, final double q,
                          final PlanePoint bulge)
    {
        this.addVertex(new Vertex(x, y, z, p, q, bulge));
    }

    /**
     * Rules for every vertex: none after close, widths only without a plane normal, and a vertex
     * at the same position as the previous one is dropped without effect. Each accepted vertex
     * stores the segment vector to its predecessor as its previous normal, and the predecessor
     * stores it as its next normal. Edge later reads that next normal, so every stored segment has
     * non-zero length.
     */
    private void addVertex(final Vertex vtx)
    {
        if (closed)
        {
            throw new RuntimeException("Not allowed to add vertex to closed line.");
        } else if (plane != null && (vtx.startWidth != 0.0 || vtx.endWidth != 0.0))
        {
            throw new RuntimeException("Not allowed to add wide vertices to a 3D line!");
        } else
        {
            if (lastVertex != null)
            {
                final MutableVector3D d = vtx.differenceTo(lastVertex);
                final double dl = d.length();
                if (dl == 0.0)
                {
                    return;
                }

                length += dl;
                lastVertex.setNextNormal(d);
                vtx.setPrevNormal(d);
            }
            final List<Vertex> ss = vertices;
            lastVertex = vtx;
            ss.add(vtx);
        }
    }

    public void close()
    {
        // Repeated calls do nothing, so the closing segment's length is added to length only once.
        if (!closed)
        {
            closed = true;
            // A line with zero or one vertex is only flagged as closed, since there is no segment
            // to link.
            if (vertices.size() > 1)
            {
                final Vertex first = vertices.get(0);
                // The closing segment's length counts toward length even though no vertex is
                // appended for it.
                MutableVector3D d = first.differenceTo(lastVertex);
                length += d.length();

                if (length == 0.0)
                {
                    // Total length is 0: drop the last vertex.
                    vertices.remove(vertices.size() - 1);
                    lastVertex = vertices.get(vertices.size() - 1);
                    d = first.differenceTo(lastVertex);
                }
                // edges() builds the closing Edge from the last vertex's next normal, so this link
                // must be in place before a closed line is rendered.
                lastVertex.setNextNormal(d);
                first.setPrevNormal(d);
            }
        }
    }

    /**
     * Renders with no line type, no transform and no splitting, which always leads to the offset
     * or raw-vertex branch.
     */
    public void render(final LineTypeDefinition ltd, final int segs)
    {
        this.render(ltd, null, segs, false);
    }

    @Override
    public void render(final LineTypeDefinition ltd, final Transform m, final int s,
                       final boolean breakable)
    {
        // Cleared first, so handles from an earlier render never survive a render that produces
        // none.
        curves = PolylinePath.emptyCurves;
        if (vertices.size() > 1)
        {
            // Only a patterned line type with breakable set is split. The sub lines are rendered
            // with breakable false, so this branch goes no deeper than one level.
            if (ltd != null && !ltd.isSolid() && breakable)
            {
                // Split into sub lines and render each of them separately.
                final Collection<PolylinePath> subLines = new LinkedList<>();
                PolylinePath part = null;
                // Each vertex not marked visited ends the current part and starts the next part at
                // the same vertex, so neighbouring parts share their boundary vertex. Widths and
                // arc centre carry over through the six-argument addVertex.
                for (final Vertex current : vertices)
                {
                    if (part == null)
                    {
                        // Parts share this line's plane normal, so a patterned part is rendered
                        // the same way as the whole line.
                        part = new PolylinePath(plane);
                        part.addVertex(current, current.getStartWidth(), current.getEndWidth(), current.getArc());
                    } else
                    {
                        part.addVertex(current, current.getStartWidth(), current.getEndWidth(), current.getArc());
                        if (!current.isVisited())
                        {
                            subLines.add(part);
                            part = new PolylinePath(plane);
                            part.addVertex(current, current.getStartWidth(), current.getEndWidth(), current.getArc());
                        }
                    }
                }

                // On a closed line the final part runs back to the first vertex, and it is kept
                // only if that run has non-zero length.
                if (closed && part != null)
                {
                    final Vertex firstNode = vertices.get(0);
                    part.addVertex(firstNode, firstNode.getStartWidth(), firstNode.getEndWidth(), firstNode.getArc());
                    if (part.length > 0.0)
                    {
                        subLines.add(part);
                    }
                }

                // The contours and handles of all sub lines are merged, in order, into this line's
                // results.
                final Collection<Contour> cs = new LinkedList<>();
                final Collection<TransformedShape<?>> hs = new LinkedList<>();
                for (final PolylinePath subPart : subLines)
                {
                    subPart.render(ltd, m, s, false);
                    cs.addAll(Lists.asList(Lists.concat(subPart.getStages(), PolylinePath.emptyContours)));
                    hs.addAll(Lists.asList(Lists.concat(subPart.getHandles(), PolylinePath.emptyCurves)));
                }
                offsetApplied = true;
                contours = cs.toArray(PolylinePath.emptyContours);
                // Handles are taken over only when at least one contour was produced; otherwise
                // curves stays empty.
                if (!cs.isEmpty())
                {
                    curves = hs.toArray(PolylinePath.emptyCurves);
                }
            } else
            {
                // Edges measure their lengths through this matrix, so the pattern is fitted to the
                // transformed length of the line.
                final Matrix3x3 transform = new Matrix3x3(m);
                final List<Edge> edges = edges(transform);
                final double length = PolylinePath.totalLength(edges);
                // With no line type, props is null and the line is drawn plainly. fit also
                // receives the closed flag and the segment count s.
                LoopSettings props = ltd == null ? null : ltd.fit(length, closed, s);
                if (props != null && props.isRepeating())
                {
                    offsetApplied = true;
                    final OrderedPair<Contour[], TransformedShape<?>[]> parts = renderPattern(props, edges);
                    contours = parts.first;
                    curves = parts.second;
                } else
                {
                    offsetApplied = false;
                    // Without a plane normal, the line is flat and may carry widths, so each
                    // segment is offset into a band. With a normal, addVertex has already rejected
                    // widths, and the vertices are used as they are.
                    if (plane == null)
                    {
                        contours = buildContours(edges);
                    } else
                    {
                        contours = new Contour[1];
                        // A closed line gets one extra slot that repeats the first vertex at the
                        // end; for example, four vertices give five points.
                        final Point3D[] vs = new Point3D[closed ? vertices.size() + 1
                                : vertices.size()];
                        int n = 0;
                        for (final Vertex vtx : vertices)
                        {
                            vs[n++] = vtx;
                        }
                        if (closed && !vertices.isEmpty())
                        {
                            vs[n] = vertices.get(0);
                        }
                        contours[0] = new Contour(vs, false, isClosed());
                    }
                }
            }
        } else if (!vertices.isEmpty())
        {
            // A single vertex renders as a one-point contour.
            contours = new Contour[1];
            contours[0] = new Contour(new Point3D[]{vertices.get(0)}, false, false);
        } else
        {
            contours = PolylinePath.emptyContours;
        }
    }

    /**
     * Sums the Edge lengths, which are already measured through the render transform.
     */
    private static double totalLength(final Collection<Edge> edges)
    {
        double length = 0;
        for (final Edge e : edges)
        {
            length += e.getLength();
        }
        return length;
    }

    /**
     * Turns the edges into one or more contours of alternating side points, with even indices on
     * one side and odd indices on the other. At each joint between two edges, the contour either
     * merges into one pair of corner points, found by intersecting the offset lines, or breaks. A
     * break ends the contour with the previous edge's end pair and starts a new one with the
     * current edge's start pair. ps holds the contour being built and is reused after each break.
     */
    private Contour[] buildContours(final List<Edge> edges)
    {
        final Collection<Contour> list = new LinkedList<>();
        // For an open line with n edges, the contour gets two start points, at most four points
        // per joint and two end points, so at most 4n.
        final Point3D[] ps = new Point3D[4 * edges.size()];
        final Point3D[] spans = new Point3D[4];
        final Point3D[] hedges = new Point3D[4];
        Point3D[] closingVertices = null;
        int index = 0;
        // A closed line starts by joining its last edge to the first, so the closing joint is
        // handled like any other; an open line starts with the first edge's start points instead.
        Edge last = isClosed() ? edges.get(edges.size() - 1) : null;
        boolean closed;
        if (!isClosed())
        {
            final Point3D[] sp = edges.get(0).startPoints();
            ps[index++] = sp[0];
            ps[index++] = sp[1];
        }
        closed = isClosed();

        for (final Edge ed : edges)
        {
            if (last != null)
            {
                final Point3D[] prevStart = last.startPoints();
                final Point3D[] prevEnd = last.endPoints();
                final Point3D[] curStart = ed.startPoints();
                final Point3D[] curEnd = ed.endPoints();

                spans[0] = prevStart[0];
                spans[1] = prevEnd[0];
                spans[2] = curStart[0];
                spans[3] = curEnd[0];
                hedges[0] = prevStart[1];
                hedges[1] = prevEnd[1];
                hedges[2] = curStart[1];
                hedges[3] = curEnd[1];
                // A joint merges only when the previous edge keeps its width across the vertex and
                // the turn between the two directions is at most Polyline2d.DEFAULT_SIZE_VALUE.
                boolean mergeVertices = !last.isTapered()
                        && last.getDirection().angleTo(ed.getDirection()) <= Polyline2d.DEFAULT_SIZE_VALUE;
                Point3D left = mergeVertices ? PolylinePath.intersect(spans) : null;
                Point3D right = mergeVertices ? PolylinePath.intersect(hedges) : null;
                // A break also happens when either pair of offset lines is parallel, because
                // intersect then returns null.
                if (left == null || right == null)
                {
                    // Any break means the result is not one continuous closed band.
                    closed = false;
                    ps[index++] = spans[1];
                    ps[index++] = hedges[1];
                    // On a closed line, the points before the first break continue the segment
                    // that wraps round the end. They are held back and appended after the last
                    // joint.
                    if (isClosed() && closingVertices == null)
                    {
                        closingVertices = PolylinePath.copyPrefix(index, ps);
                    } else
                    {
                        list.add(new Contour(ps, index, true, closed));
                    }
                    index = 0;
                    ps[index++] = spans[2];
                    ps[index++] = hedges[2];
                } else
                {
                    ps[index++] = left;
                    ps[index++] = right;
                }
            }
            last = ed;
        }

        // An open line ends with the last edge's end pair. A closed line with a break gets its
        // held-back prefix here, which joins the wrap-around segment into one contour.
        if (!isClosed())
        {
            final Point3D[] ws;
            ps[index++] = (ws = edges.get(edges.size() - 1).endPoints())[0];
            ps[index++] = ws[1];
        } else if (closingVertices != null)
        {
            for (final Point3D p : closingVertices)
            {
                ps[index++] = p;
            }
        }
        // The local closed flag is still true only for a closed line whose joints all merged.
        list.add(new Contour(ps, index, true, closed));
        return list.toArray(PolylinePath.emptyContours);
    }

    /**
     * Copies the first k points, because ps is overwritten once the next contour starts.
     */
    private static Point3D[] copyPrefix(final int k, final Point3D[] ws)
    {
        final Point3D[] ps = new Point3D[k];
        System.arraycopy(ws, 0, ps, 0, k);
        return ps;
    }

    /**
     * Intersects, in the x-y plane, the line through spans[0] and spans[1] with the line through
     * spans[2] and spans[3], using 2D cross products; z is taken from spans[0]. For spans (0,0),
     * (2,0), (1,1), (1,3): u = (2,0), v = (0,2), w = (1,1), r = 4 and s = 2/4 = 0.5, giving (1,0).
     */
    private static Point3D intersect(final Point3D[] spans)
    {
        final Point3D result;
        // When the first line's end meets the second line's start, that point is the corner and is
        // returned without solving.
        if (spans[1].x == spans[2].x && spans[1].y == spans[2].y)
        {
            result = new Point3D(spans[1].x, spans[1].y, spans[1].z);
        } else
        {
            final MutableVector3D u = spans[1].differenceTo(spans[0]);
            final MutableVector3D v = spans[3].differenceTo(spans[2]);
            final MutableVector3D w = spans[2].differenceTo(spans[0]);
            final double r = u.x * v.y - u.y * v.x;
            // r is zero for parallel lines, and the null result makes the caller break the contour
            // there.
            if (r == 0.0)
            {
                result = null;
            } else
            {
                final double s = (w.x * v.y - w.y * v.x) / r;
                result = new Point3D(spans[0].x + s * u.x, spans[0].y + s * u.y,
                        spans[0].z);
            }
        }
        return result;
    }

    /**
     * Lays out a repeating pattern along the edges when the line has a plane normal; without one,
     * it falls back to the plain offset contours with no handles. pos is the distance already used
     * on the current edge ed. Each pass reads the spec's interval: zero places a dot, a positive
     * value draws a dash of that length, and a negative value skips a gap and may place the spec's
     * limit shape at its end. Distances carry over edge boundaries, and the loop ends once the
     * last edge is used up.
     */
    private OrderedPair<Contour[], TransformedShape<?>[]> renderPattern(final LoopSettings props,
                                                                  final List<Edge> edges)
    {
        if (plane == null)
        {
            return Pair.<Contour[], TransformedShape<?>[]> of(buildContours(edges), PolylinePath.emptyCurves);
        } else
        {
            // All points are in one plane.
            final int estSize = vertices.size();
            final List<Contour> ccs = new ArrayList<>(estSize);
            final List<TransformedShape<?>> pss = new LinkedList<>();
            final Iterator<Edge> iterator = edges.iterator();
            final Edge first = iterator.next();
            List<Point3D> contour = null;
            Edge ed = first;
            double pos = 0;
            while (props.isRepeating() && ed != null)
            {
                final LoopSettings.RepetitionSpec finest = props.getSpec();
                double prop = finest.getInterval();
                final double inverse = ed.getInverseLength();
                if (prop == 0.0)
                {
                    // Add contour with single point.
                    ccs.add(new Contour(new Point3D[]{ed.pointAt(pos)}, false, false));
                } else if (prop > 0.0)
                {
                    // Add contour starting perhaps in the current segment.
                    if (contour == null)
                    {
                        contour = new LinkedList<>();
                    }
                    // While the dash is longer than what is left of this edge, the rest of the
                    // edge joins the dash and the remainder carries over. For edges of length 3
                    // then 4, with pos 2 and prop 3: the point at 2 is added, prop becomes 2 and
                    // pos becomes 0 on the second edge. The loop then exits, and the dash ends
                    // with points at 0 and 2 on that edge.
                    while (ed.getLength() - pos < prop)
                    {
                        contour.add(ed.pointAt(pos));
                        prop -= ed.getLength() - pos;
                        pos = 0.0;
                        if (iterator.hasNext())
                        {
                            ed = iterator.next();
                            ed.getInverseLength();
                        } else
                        {
                            contour.add(ed.pointAt(ed.getLength()));
                            ccs.add(new Contour(contour.toArray(PolylinePath.emptyElements), false, false));
                            contour = null;
                            ed = null;
                            break;
                        }
                    }
                    if (prop > 0.0 && ed != null)
                    {
                        contour.add(ed.pointAt(pos));
                        pos += prop;
                        contour.add(ed.pointAt(pos));
                    }
                } else
                {
                    // Add prepared contour and then start next contour in the _future_.
                    prop = -prop;
                    if (contour != null)
                    {
                        ccs.add(new Contour(contour.toArray(PolylinePath.emptyElements), false, false));
                        contour = null;
                    }
                    // The same carry-over as for dashes, but no points are added. Running out of
                    // edges leaves ed null, which ends the outer loop after the handle below is
                    // placed.
                    while (ed.getLength() - pos < prop)
                    {
                        prop -= ed.getLength() - pos;
                        pos = 0.0;
                        if (iterator.hasNext())
                        {
                            ed = iterator.next();
                        } else
                        {
                            ed = null;
                            break;
                        }
                    }
                    if (prop > 0.0 && ed != null)
                    {
                        pos += prop;
                    }
                    TransformedShape<?> scaleHandle;
                    if ((scaleHandle = finest.getLimit()) != null)
                    {
                        final Point3D position;
                        final MutableVector3D orientation;
                        // If the gap ran past the end, the handle sits at the end of the last edge
                        // and faces along it.
                        if (ed == null)
                        {
                            final Edge last = edges.get(edges.size() - 1);
                            position = last.end;
                            orientation = last.end.differenceTo(last.start);
                        } else
                        {
                            position = ed.pointAt(pos);
                            orientation = ed.end.differenceTo(ed.start);
                        }
                        // A zero-length direction gives no frame, so no handle is added.
                        if (orientation.isNonZero())
                        {
                            // Now we build a local coordinate system
                            final MutableVector3D a = orientation.normalize();
                            // a points along the edge, b is the plane normal crossed with a, and c
                            // completes the frame from a and b.
                            Vector3D b = plane.cross(a).normalized();
                            Vector3D c = a.cross(b).normalized();
                            final Matrix3x3 localCoordinates =
                                    new Matrix3x3(a.x, b.getX(), c.getX(), a.y, b.getY(), c.getY(), a.z, b.getZ(),
                                            c.getZ());
                            // The handle is scaled by inverse, which is taken from the edge where
                            // this gap began, and is placed at position.
                            pss.add(scaleHandle.withTransform(Geometries
                                    .translation(position).compose(
                                            Geometries.uniformScaling(inverse).compose(localCoordinates))));
                        }
                    }
                }
            }
            // A dash that is still open when the loop ends is kept.
            if (contour != null)
            {
                ccs.add(new Contour(contour.toArray(PolylinePath.emptyElements), false, false));
            }
            return OrderedPair.<Contour[], TransformedShape<?>[]> of(ccs.toArray(PolylinePath.emptyContours),
                    pss.toArray(PolylinePath.emptyCurves));
        }
    }

    /**
     * Returns the bands of the rendered contours of a wide line, filled and as outlines: each
     * runs along the left side points and back along the right ones, a ring's sides as two loops.
     */
    @Override
    public Pair<Collection<TransformedShape<?>>> getFilterValues()
    {
        // A line without any width has no bands, and the result is null rather than empty.
        if (!isSelectable())
        {
            return null;
        }
        final Collection<TransformedShape<?>> filled = new ArrayList<>(contours.length);
        final Collection<TransformedShape<?>> outlines = new ArrayList<>(contours.length);
        for (final Contour contour : contours)
        {
            final List<Point3> ps = contour.getElements();
            final Path2D band = new Path2D.Double(Path2D.WIND_EVEN_ODD);
            band.moveTo(ps.get(0).getX(), ps.get(0).getY());
            // Even indices hold one side of each offset pair, so stepping by two from 0 walks that
            // side forwards.
            for (int i = 2; i < ps.size(); i += 2)
            {
                band.lineTo(ps.get(i).getX(), ps.get(i).getY());
            }
            // A ring contour gets its first side closed as a loop of its own, and the other side
            // starts a second loop; with even-odd winding, the area between the two loops fills.
            if (contour.isReversed())
            {
                band.closePath();
                band.moveTo(ps.get(ps.size() - 1).getX(), ps.get(ps.size() - 1).getY());
            }
            // Odd indices walk the other side backwards from the last point; for six points the
            // band visits 0, 2, 4, then 5, 3, 1.
            for (int i = ps.size() - 1; i > 0; i -= 2)
            {
                band.lineTo(ps.get(i).getX(), ps.get(i).getY());
            }
            band.closePath();
            filled.add(new TransformedShape<>(band, true));
            outlines.add(new TransformedShape<>(band, false));
        }
        return Pair.ofSame(filled, outlines);
    }

    /**
     * One Edge per consecutive vertex pair, plus a closing edge for a closed line whose last
     * vertex differs from the first; hence the capacity of size + 1.
     */
    private List<Edge> edges(final Matrix3x3 factor)
    {
        final int size = vertices.size();
        List<Edge> edges = new ArrayList<>(size + 1);

        // The array gives indexed access even when vertices is a LinkedList.
        final Vertex[] vs = vertices.toArray(PolylinePath.emptyVertices);
        for (int j = 0; j < vs.length - 1; ++j)
        {
            // Each Edge reads the next normal stored on its start vertex, so the vertices must
            // already be linked by addVertex or close.
            edges.add(new Edge(vs[j], vs[j + 1], factor));
        }

        if (isClosed() && !vs[vs.length - 1].equals(vs[0]))
        {
            edges.add(new Edge(vs[vs.length - 1], vs[0], factor));
        }
        return edges;
    }

    @Override
    public boolean isClosed()
    {
        return closed;
    }

    /**
     * Tells whether the line is wide: whether any vertex has a width.
     */
    @Override
    public boolean isSelectable()
    {
        for (final Vertex vtx : vertices)
        {
            if (vtx.startWidth != 0.0 || vtx.endWidth != 0.0)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isHidden()
    {
        return offsetApplied;
    }

    @Override
    public Contour[] getStages()
    {
        return contours;
    }

    @Override
    public TransformedShape<?>[] getHandles()
    {
        return curves;
    }

    /**
     * Read-only view over the live vertex list; it changes when vertices are added.
     */
    public List<Point3> getVertices()
    {
        return Collections.unmodifiableList(vertices);
    }

    @Override
    public List<Point3> tessellate(Transform m)
    {
        List<Point3> elements = new ArrayList<>(vertices.size());
        // With an identity transform, the vertices themselves are returned as a read-only view in
        // place of the presized list. Otherwise each vertex is transformed into the new list.
        if (m.isIdentity())
        {
            elements = Collections.unmodifiableList(vertices);
        } else
        {
            for (final Vertex v : vertices)
            {
                elements.add(m.transformPoint(v));
            }
        }
        return elements;
    }

    @Override
    public int getSegmentCount()
    {
        // Counts vertices: a closed line with n vertices has n segments, and an open one has n -
        // 1.
        return vertices.size();
    }

    @Override
    public void addTo(Sink3D sink, Transform transform)
    {
        // Renders with no line type, which yields the plain contours, then hands them to the sink
        // through removeFrom.
        this.render(null, ProtoLine.CIRCLE_SEGMENTS);
        this.removeFrom(sink, transform);
    }

    @Override
    public void removeFrom(Sink3D sink, Transform transform)
    {
        // contours is null before the first render, hence the check.
        if (contours != null)
        {
            final Contour[] actualContours = contours;
            for (final Contour c1 : actualContours)
            {
                c1.addTo(sink, transform);
            }
        }
        if (curves != null)
        {
            final TransformedShape<?>[] actualLabels = curves;
            for (final TransformedShape<?> shape : actualLabels)
            {
                // Each handle is transformed, and its cached form is given to the sink.
                sink.add(shape.withTransform(transform).getCache());
            }
        }
    }

    /**
     * One segment between two vertices, measured through a transform. It gives points along the
     * segment and the offset pair for the segment's width at any distance.
     */
    private static class Edge
    {
        private final Vertex start;
        private final Vertex end;
        private final double length;
        private final MutableVector2 normal;
        private final double inverseLength;

        public Edge(final Vertex startVertex, final Vertex endVertex, final Matrix3x3 factor)
        {
            start = startVertex;
            end = endVertex;
            final Vector3D p = startVertex.getNextNormal();
            assert p != null;
            // length is the transformed segment length, while the normal comes from the
            // untransformed vector.
            length = factor.transformVector(p).length();
            // Turns the segment's (x, y) into (-y, x), a perpendicular in the x-y plane, and then
            // normalizes it.
            normal = new MutableVector2(-p.getY(), p.getX());
            normal.normalize();
            // Untransformed length over transformed length: a segment vector (3,4,0) of length 5
            // whose transformed length is 10 gives 0.5.
            inverseLength = 1.0 / (length / p.length());
        }

        public double getLength()
        {
            return length;
        }

        public double getInverseLength()
        {
            return inverseLength;
        }

        public Point3D pointAt(final double u)
        {
            // u is a distance in transformed units. Dividing by the transformed length gives the
            // fraction applied to the stored vector, so u = 0 is the start vertex and u = length
            // adds the whole vector.
            final double f = u / length;
            final Vector3D p = start.getNextNormal();
            assert p != null;
            return new Point3D(start.x + f * p.getX(), start.y + f * p.getY(), start.z + f * p.getZ());
        }

        /**
         * Returns the two side points at distance u: the spine point moved by half the width one
         * way and then the other. The width runs linearly from the start vertex's start width to
         * its end width; with widths 2 and 4, at u = length/2 the width is 3 and the offset is
         * 1.5.
         */
        public Point3D[] offsetPointsAt(final double u)
        {
            final double f = u / length;
            final Vector3D p = start.getNextNormal();
            assert p != null;
            final Point3D spine = new Point3D(start.x + f * p.getX(), start.y + f * p.getY(), start.z + f * p.getZ());
            final PlanePoint center = start.getArc();
            final double width = start.getStartWidth() + u / length * (start.getEndWidth() - start.getStartWidth());
            MutableVector3D tangent = null;
            // With an arc centre, the offset follows the radius through the spine point instead of
            // the straight normal. It is flipped when it points away from the normal, so the two
            // sides keep the same order as on a straight segment.
            if (center != null)
            {
                tangent = new MutableVector3D(spine.x - center.getX(), spine.y - center.getY(), 0.0);
                final double bulge = tangent.length();
                if (bulge > 0.5 * width)
                {
                    final double k = tangent.x * normal.x + tangent.y * normal.y;
                    if (bulge == 0.0)
                    {
                        tangent = new MutableVector3D(normal);
                        tangent.scale(0.5 * width);
                    } else if (k < 0.0)
                    {
                        tangent.scale(-0.5 * width / bulge);
                    } else
                    {
                        tangent.scale(0.5 * width / bulge);
                    }
                } else
                {
                    // When the radius is no more than half the width, the radial offset is dropped
                    // and the straight normal is used.
                    tangent = null;
                }
            }
            if (tangent == null)
            {
                tangent = new MutableVector3D(normal);
                tangent.scale(0.5 * width);
            }
            return new Point3D[]{spine.getTranslated(tangent), spine.getUntranslated(tangent)};
        }

        public Point3D[] startPoints()
        {
            return offsetPointsAt(0.0);
        }

        public Point3D[] endPoints()
        {
            return offsetPointsAt(length);
        }

        /**
         * True when the width changes at the end vertex; buildContours never merges such a joint.
         */
        public boolean isTapered()
        {
            return start.getEndWidth() != end.getStartWidth();
        }

        /**
         * Normalized direction from start to end as a 2D vector, used to measure the turn at a
         * joint.
         */
        public MutableVector2 getDirection()
        {
            final MutableVector2 normal = new MutableVector2(end.vectorFrom(start));
            normal.normalize();
            return normal;
        }
    }

    /**
     * A stage made of an ordered point list. closedFlag and reversed are stored as given, and
     * getFilterValues treats a reversed contour as a ring with two sides.
     */
    public static class Contour implements ProtoLine.Stage
    {
        private List<Point3> elements;
        private boolean closedFlag;
        private final boolean reversed;

        public Contour(final List<Point3> elements, final boolean closedFlag, final boolean reverse)
        {
            this.elements = elements;
            this.closedFlag = closedFlag;
            reversed = reverse;
        }

        public Contour(final Point3[] vs, final boolean c, final boolean rev)
        {
            this(vs, vs.length, c, rev);
        }

        /**
         * Takes only the first n points of vs into a new ArrayList through Point3.COPIER, so later
         * writes to slots of vs leave the contour unchanged.
         */
        Contour(final Point3[] vs, final int n, final boolean c, final boolean r)
        {
            this(Lists.transformInto(new ArrayList<Point3>(n), Lists.prefix(vs, n), Point3.COPIER), c, r);
        }

        public List<Point3> getElements()
        {
            return Collections.unmodifiableList(elements);
        }

        @Override
        public List<Point3> tessellate(final Transform m)
        {
            final PolylineBuilder path;
            // With an identity transform, the path is built from fresh Point3D copies of the
            // elements; otherwise each element is passed through m.
            if (m.isIdentity())
            {
                path = new PolylineBuilder(Lists.map(this.getElements(), (Point3 p) -> new Point3D(p)), isReversed());
            } else
            {
                path = new PolylineBuilder(elements.size(), isReversed());
                for (final Point3 v : elements)
                {
                    path.addVertex(m.apply(v));
                }
            }
            return Collections.unmodifiableList(path);
        }

        public boolean isReversed()
        {
            return reversed;
        }

        @Override
        public Stage transform(final Transform m)
        {
            // Replaces each element in place with its transformed value and returns this contour,
            // so the elements list must support set.
            for (final ListIterator<Point3> ci = elements.listIterator(); ci.hasNext(); )
            {
                final Point3 v = ci.next();
                ci.set(m.apply(v));
            }
            return this;
        }

        @Override
        public void addTo(Sink3D sink, Transform transform)
        {
            for (final Point3 point3 : elements)
            {
                sink.add(transform.apply(point3));
            }
        }
    }

    /**
     * A polyline vertex with start and end widths, an optional arc centre, and the segment vectors
     * to its neighbours, which PolylinePath sets.
     */
    public static class Vertex extends Point3D implements MovablePoint3D
    {
        private final double startWidth;
        private final double endWidth;
        private final PlanePoint arc;
        private Vector3D[] normals;
        /**
         * False unless changed; render reads it to decide where a patterned line is split.
         */
        private boolean visited = false;

        public Vertex(final double x, final double y, final double z, final double startWidth, final double endWidth,
                      final PlanePoint center)
        {
            super(x, y, z);
            this.startWidth = startWidth;
            this.endWidth = endWidth;
            arc = center;
        }

        public Vertex(final double x, final double y, final double z)
        {
            this(x, y, z, 0, 0, null);
        }

        @Override
        public double getStartWidth()
        {
            return startWidth;
        }

        public double getEndWidth()
        {
            return endWidth;
        }

        @Override
        public double getX3()
        {
            return 0;
        }

        public PlanePoint getArc()
        {
            return arc;
        }

        /**
         * normals[0] is the previous segment vector and normals[1] the next; the array is made on
         * first use. Its runtime type is MutableVector3D[], so storing a normal that is not a MutableVector3D throws
         * ArrayStoreException.
         */
        public void setPrevNormal(final Vector3D normal)
        {
            if (normals == null)
            {
                normals = new MutableVector3D[2];
            }
            normals[0] = normal;
        }

        public void setNextNormal(final Vector3D normal)
        {
            if (normals == null)
            {
                normals = new MutableVector3D[2];
            }
            normals[1] = normal;
        }

        public Vector3D getNextNormal()
        {
            return normals == null ? null : normals[1];
        }

        public boolean isVisited()
        {
            return visited;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException
        {
            return super.clone();
        }
    }
}
