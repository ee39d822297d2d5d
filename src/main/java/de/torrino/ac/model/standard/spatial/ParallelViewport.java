/*
 * Maps the view into a normalized box, where visible x and y run from -1 to 1 and z, when limited,
 * from -1 (near) to farLimit (far). From there an affine projection without perspective maps it to
 * pixels inside viewRect. recalculate caches both mappings in projection and the drawing
 * transform, so changes to scale, rotation, rect or view transform take effect only after it runs.
 * paintShape asks visibility for a verdict, then draws directly, draws per-point polylines, or
 * uses the cached clipped path. Segments and homogeneous lines are clipped parametrically, and
 * polygons go through one static pass per plane that collects crossings for applyCrossings.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.Bounds3D;
import unnamed.Bounds3DBuilder;
import unnamed.Contours;
import unnamed.Geometries;
import unnamed.MutableHomogeneousPoint4D;
import unnamed.Matrix3x4;
import unnamed.Shapes;
import unnamed.PolylineBuilder;
import unnamed.PolylineCurve;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.SubPath;
import unnamed.Transform;
import unnamed.TransformedShape;

public class ParallelViewport extends ViewPainter
{
    /**
     * Horizontal extent in view units that lands on the normalized x range -1..1. The vertical
     * extent is this times the height/width ratio.
     */
    private final double viewDistance;
    /**
     * Normalized-to-pixel mapping, rebuilt by recalculate: x and y are scaled and shifted to the
     * centre of viewRect, and z passes through unchanged.
     */
    private Matrix3x4 projection = new Matrix3x4();

    public ParallelViewport(RenderTarget owner, Rectangle2D rect, double viewDistance, Transform view)
    {
        super(owner, rect, view);
        this.viewDistance = viewDistance;
        this.transform = view;
        // recalculate must come last, since it reads viewDistance and transform, which are set
        // only just above.
        recalculate();
    }

    public ParallelViewport(Rectangle2D rect, double viewDistance, Transform view)
    {
        super(rect, view);
        this.viewDistance = viewDistance;
        this.transform = view;
        recalculate();
    }

    protected ParallelViewport(ParallelViewport src, RenderTarget owner)
    {
        super(src, owner);
        this.viewDistance = src.viewDistance;
        this.transform = src.transform.copy();
        recalculate();
    }

    @Override
    protected void recalculate()
    {
        super.recalculate();
        // A 400 by 200 rect gives aspect 0.5.
        final double aspect = viewRect.getHeight() / viewRect.getWidth();
        final double depthFactor = depthScale();

        // Multiplying by aspect makes normalized y cover the rect's own height. A flipped view
        // negates the factor, which mirrors y about the rect centre.
        double yScale = scale * aspect;
        if (isFlipped()) yScale = -yScale;

        double centerX = viewRect.getX() + 0.5 * viewRect.getWidth();
        double centerY = viewRect.getY() + 0.5 * viewRect.getHeight();
        // Read row by row: x' = scale*x + centerX, y' = yScale*y + centerY, z' = z.
        projection = new Matrix3x4(scale, 0, 0, centerX, 0, yScale, 0, centerY, 0, 0, 1, 0);

        Transform ts = drawingTransform();

        // For example, viewDistance 20 with aspect 0.5 gives factors 0.1 and 0.2, so 20 units
        // across and 10 units high land on -1..1. Depth is divided by depthScale().
        Transform preTransform = Geometries.scaling(2 / viewDistance, 2 / (viewDistance * aspect), 1 / depthFactor)
                .compose(ts.getInverse());
        Transform rotTransform = Geometries.rotation(rotation);

        // Combines the view transform, the rotation and the normalizing pre-transform into the
        // drawing transform that clipping and visibility work in.
        setDrawing(preTransform.compose(rotTransform).compose(transform));

        Debug.trace(getViewTransform());
    }

    @Override
    protected boolean clipSegment(Point3D p1, Point3D p2)
    {
        // range is a shared field. Resetting it drops the interval left by the previous call.
        range.reset();

        double delta = p2.x - p1.x;
        // Two planes per axis: the first keeps x <= 1 and the second keeps x >= -1. Any false
        // result means the whole segment lies outside that plane.
        if (!clipAxis(-delta, p1.x - 1, range) || !clipAxis(delta, -p1.x - 1, range))
        {
            return false;
        }
        delta = p2.y - p1.y;
        if (!clipAxis(delta, -p1.y - 1, range) || !clipAxis(-delta, p1.y - 1, range))
        {
            return false;
        }
        delta = p2.z - p1.z;
        // Depth planes take part only while their flags are set.
        if ((clipFar && !clipAxis(-delta, p1.z - farLimit, range)) ||
            (clipNear && !clipAxis(delta, -p1.z - 1, range)))
        {
            return false;
        }

        double dx = p2.x - p1.x;
        double dy = p2.y - p1.y;
        double dz = p2.z - p1.z;
        // The moved p2 is computed from the original p1, so p1 must be updated last. For example,
        // x from 0 to 2 gives -2t >= -1, so tMax = 0.5 and p2.x = 1.
        if (range.tMax < 1)
        {
            p2.x = p1.x + (range.tMax * dx);
            p2.y = p1.y + (range.tMax * dy);
            p2.z = p1.z + (range.tMax * dz);
        }
        if (range.tMin > 0)
        {
            p1.x = p1.x + (range.tMin * dx);
            p1.y = p1.y + (range.tMin * dy);
            p1.z = p1.z + (range.tMin * dz);
        }
        return true;
    }

    @Override
    protected ClipResult clipHomogeneous(MutableHomogeneousPoint4D p1, MutableHomogeneousPoint4D p2, boolean onlyLine)
    {
        // onlyLine is passed on to the reset, so the starting interval depends on it.
        range.reset(onlyLine);

        // In the homogeneous case p2 itself acts as the direction, so the line is p1 + t*p2 rather
        // than a difference of endpoints.
        double delta = p2.x;
        if (!clipAxisHomog(-delta, p1.x - 1, range) || !clipAxisHomog(delta, -p1.x - 1, range))
        {
            return ClipResult.ClippedAway;
        }
        delta = p2.y;
        if (!clipAxisHomog(delta, -p1.y - 1, range) || !clipAxisHomog(-delta, p1.y - 1, range))
        {
            return ClipResult.ClippedAway;
        }
        delta = p2.z;
        if ((clipFar && !clipAxisHomog(-delta, p1.z - farLimit, range)) ||
            (clipNear && !clipAxisHomog(delta, -p1.z - 1, range)))
        {
            return ClipResult.ClippedAway;
        }

        // computeSegment turns the narrowed range into the returned ClipResult.
        return computeSegment(p1, p2);
    }

    @Override
    protected Transform projectionTransform()
    {
        return projection;
    }

    @Override
    protected boolean paintShape(TransformedShape<?> shape, Color color, double width)
    {
        // Degenerate viewports skip visibility and clipping and draw with the full view transform.
        if (isDegenerate())
        {
            target.drawShape(shape.withTransform(getViewTransform()), color, width);
            return true;
        }

        // The test box is built from the shape's 2D bounds and placed by the shape's own
        // transform.
        Shapes.VisibilityResult res = visibility(new Bounds3DBuilder(shape.getShape().getBounds2D()), shape.getTransform());
        switch (res)
        {
            case Unclipped:
                target.drawShape(shape.withTransform(getViewTransform()), color, width);
                return true;

            case Clipped:
                // Outlines are flattened into sub paths, and each becomes a 3D polyline handed to
                // drawPath. true is returned only when at least one sub path exists; an empty
                // result breaks out to false.
                if (!shape.isFilled())
                {
                    // trivial implementation: split the path into its constituent sub paths, then
                    // transform each segment of each sub path and draw the resulting paths
                    SubPath[] paths = Contours.flatten(shape.getShape());
                    if (paths.length > 0)
                    {
                        Transform src = shape.getTransform();
                        for (SubPath p : paths)
                        {
                            PolylineBuilder pb = new PolylineBuilder(p.pointCount(), p.isClosed());
                            for (Point2D pt : p)
                            {
                                // Shape points are 2D, so z starts at 0. src.apply then writes the
                                // transformed position back into ptt.
                                Point3D ptt = new Point3D(pt.getX(), pt.getY(), 0);
                                src.apply(ptt);
                                pb.add(ptt);
                            }
                            drawPath(PolylineCurve.of(pb, pb.isClosed()), color, width);
                        }
                        return true;
                    }
                }
                else
                {
                    // Filled shapes go through drawCached. If it returns false, the method ends
                    // with false.
                    if (drawCached(shape, color, width))
                    {
                        return true;
                    }
                }
                break;

            case ClippedAway:
                // Nothing is drawn for a shape that lies wholly outside, so the method returns
                // false.
                Debug.message("Clipped away: %0", shape.getCache());
                break;
        }
        return false;
    }

    /**
     * Clips the given shape against the x and y boundaries and the enabled z limits of this viewport.
     *
     * @param shape the shape to clip
     * @param view  the shape's transformation
     * @return the clipped shape or {@code null} if the shape is clipped away
     */
    @Override
    protected TransformedShape<?> clipShape(TransformedShape<?> shape, Transform view)
    {
        // The Clipper runs every side plane and the enabled depth planes before transformed(view)
        // maps what is left.
        Clipper cl = new Clipper(shape).clip();
        return cl.hasPolygons() ? cl.transformed(view) : null;
    }

    @Override
    public Transform getViewTransform()
    {
        // Combines projection with the drawing transform, giving the full mapping to pixels.
        return projection.compose(getDrawing());
    }

    @Override
    public Shapes.VisibilityResult visibility(Bounds3D bounds, Transform context)
    {
        if (!bounds.isValid())
        {
            return Shapes.CLIPPED_AWAY;
        }

        if (isDegenerate())
        {
            return Shapes.UNCLIPPED;
        }

        // Bounds are mapped into normalized space so they can be compared with the ±1 planes and
        // farLimit.
        Bounds3D objectBounds = Geometries.transformBounds(getDrawing().compose(context), bounds);

        Point3 min = objectBounds.getMin();
        Point3 max = objectBounds.getMax();

        // Quick rejection: a box wholly beyond any single plane cannot be visible. Boxes that pass
        // may still be rejected by classify.
        if (max.getX() < -1) return Shapes.CLIPPED_AWAY;
        if (min.getX() > 1) return Shapes.CLIPPED_AWAY;

        if (max.getY() < -1) return Shapes.CLIPPED_AWAY;
        if (min.getY() > 1) return Shapes.CLIPPED_AWAY;

        if (clipFar && min.getZ() > farLimit) return Shapes.CLIPPED_AWAY;
        if (clipNear && max.getZ() < -1) return Shapes.CLIPPED_AWAY;

        // Only the ClippedAway and Unclipped verdicts are handled; any other verdict reaches the
        // final CLIPPED. For example, a box with x from 0.5 to 2 passes the quick tests but fails
        // the containment check, so it is CLIPPED.
        switch (classify(bounds, context))
        {
            case ClippedAway:
                return Shapes.CLIPPED_AWAY;

            case Unclipped:
                if (min.getX() >= -1 && max.getX() <= 1 &&
                    min.getY() >= -1 && max.getY() <= 1 &&
                    (!clipFar || max.getZ() <= farLimit) &&
                    (!clipNear || min.getZ() >= -1))
                {
                    return Shapes.UNCLIPPED;
                }
                // fall-through
        }
        return Shapes.CLIPPED;
    }

    @Override
    public double getViewDistance()
    {
        return viewDistance;
    }

    @Override
    public ParallelViewport withTarget(RenderTarget owner)
    {
        // Builds a copy of this viewport that renders to another target.
        return new ParallelViewport(this, owner);
    }

    /**
     * Runs the per-plane polygon passes on the polygons list it inherits from ClipPass.
     */
    private class Clipper extends ClipPass
    {
        public Clipper(TransformedShape<?> shape)
        {
            super(shape);
        }

        public Clipper clip()
        {
            // A null list means there is nothing to clip, and the clipper is returned as is.
            if (polygons == null)
            {
                return this;
            }
            // Each pass takes the previous pass's output, so polygons removed by one plane never
            // reach the later ones.
            polygons = clipMaxX(polygons);
            polygons = clipMinX(polygons);
            polygons = clipMinY(polygons);
            polygons = clipMaxY(polygons);
            if (clipFar)
            {
                polygons = clipMaxZ(polygons, farLimit);
            }
            if (clipNear)
            {
                polygons = clipMinZ(polygons);
            }
            return this;
        }
    }

    // Clips the polygons against the plane x = 1.
    protected static List<List<ClipVertex>> clipMaxX(List<List<ClipVertex>> polygons)
    {
        // One ParamRange serves every edge and is reset before each test.
        ParamRange range = new ParamRange();
        // Crossings from all polygons go into one list, which is applied once after the loop.
        List<Crossing> crossings = new LinkedList<Crossing>();
        for (Iterator<List<ClipVertex>> polIterator = polygons.iterator(); polIterator.hasNext(); )
        {
            List<ClipVertex> polygon = polIterator.next();

            // Remembers the count so the removal test below sees only this polygon's crossings.
            int crossingsPreviouslyAdded = crossings.size();
            boolean clippedAway = false;
            if (!polygon.isEmpty())
            {
                // The walk starts with the closing edge from the last vertex to the first, and i1
                // tracks v1's index. For four vertices, i1 runs 3, 0, 1, 2.
                int i1 = polygon.size() - 1;
                ClipVertex v1 = polygon.get(i1);
                for (ClipVertex v2 : polygon)
                {
                    double det = v2.point.x - v1.point.x;

                    range.reset();
                    // This constraint keeps x <= 1.
                    if (clipAxis(-det, v1.point.x - 1, range))
                    {
                        // tMin > 0 means the edge enters the inside part way, marked true.
                        // Otherwise, tMax < 1 means it leaves, marked false. The position is a
                        // fractional index: on the closing edge of a 4-gon, t = 0.25 gives 3.25.
                        // Edges wholly inside add nothing.
                        if (range.tMin > 0)
                        {
                            crossings.add(new Crossing(polygon, i1 + range.tMin, true, ClipVertex.interpolate(v1, v2, range.tMin)));
                        }
                        else
                        {
                            if (range.tMax < 1)
                            {
                                crossings.add(new Crossing(polygon, i1 + range.tMax, false, ClipVertex.interpolate(v1, v2, range.tMax)));
                            }
                        }
                    }
                    else // clipped away
                    {
                        // This edge lies wholly beyond the plane.
                        clippedAway = true;
                    }
                    v1 = v2;
                    i1 = (i1 + 1) % polygon.size();
                }
            }

            // A polygon is dropped only if some edge was outside and none of its edges crossed the
            // plane. Polygons with no outside edge are kept unchanged, as are empty polygons.
            if (clippedAway && (crossings.size() == crossingsPreviouslyAdded))
            {
                polIterator.remove();
            }
        }
        // applyCrossings runs only when a crossing was recorded. Otherwise the list is returned
        // with just the removals.
        if (!crossings.isEmpty())
        {
            polygons = applyCrossings(polygons, crossings);
        }
        return polygons;
    }

    // Clips the polygons against the plane x = -1.
    protected static List<List<ClipVertex>> clipMinX(List<List<ClipVertex>> polygons)
    {
        ParamRange range = new ParamRange();
        List<Crossing> crossings = new LinkedList<Crossing>();
        for (Iterator<List<ClipVertex>> polIterator = polygons.iterator(); polIterator.hasNext(); )
        {
            List<ClipVertex> polygon = polIterator.next();

            int crossingsPreviouslyAdded = crossings.size();
            boolean clippedAway = false;
            if (!polygon.isEmpty())
            {
                int i1 = polygon.size() - 1;
                ClipVertex v1 = polygon.get(i1);
                for (ClipVertex v2 : polygon)
                {
                    double det = v2.point.x - v1.point.x;

                    range.reset();
                    // Same walk as clipMaxX; this constraint keeps x >= -1.
                    if (clipAxis(det, -v1.point.x - 1, range))
                    {
                        if (range.tMin > 0)
                        {
                            crossings.add(new Crossing(polygon, i1 + range.tMin, true, ClipVertex.interpolate(v1, v2, range.tMin)));
                        }
                        else
                        {
                            if (range.tMax < 1)
                            {
                                crossings.add(new Crossing(polygon, i1 + range.tMax, false, ClipVertex.interpolate(v1, v2, range.tMax)));
                            }
                        }
                    }
                    else // clipped away
                    {
                        clippedAway = true;
                    }
                    v1 = v2;
                    i1 = (i1 + 1) % polygon.size();
                }
            }

            if (clippedAway && (crossings.size() == crossingsPreviouslyAdded))
            {
                polIterator.remove();
            }
        }
        if (!crossings.isEmpty())
        {
            polygons = applyCrossings(polygons, crossings);
        }
        return polygons;
    }

    // Clips the polygons against the plane y = -1.
    protected static List<List<ClipVertex>> clipMinY(List<List<ClipVertex>> polygons)
    {
        ParamRange range = new ParamRange();
        List<Crossing> crossings = new LinkedList<Crossing>();
        for (Iterator<List<ClipVertex>> polIterator = polygons.iterator(); polIterator.hasNext(); )
        {
            List<ClipVertex> polygon = polIterator.next();

            int crossingsPreviouslyAdded = crossings.size();
            boolean clippedAway = false;
            if (!polygon.isEmpty())
            {
                int i1 = polygon.size() - 1;
                ClipVertex v1 = polygon.get(i1);
                for (ClipVertex v2 : polygon)
                {
                    double det = v2.point.y - v1.point.y;

                    range.reset();
                    // Same walk as clipMaxX; this constraint keeps y >= -1.
                    if (clipAxis(det, -v1.point.y - 1, range))
                    {
                        if (range.tMin > 0)
                        {
                            crossings.add(new Crossing(polygon, i1 + range.tMin, true, ClipVertex.interpolate(v1, v2, range.tMin)));
                        }
                        else
                        {
                            if (range.tMax < 1)
                            {
                                crossings.add(new Crossing(polygon, i1 + range.tMax, false, ClipVertex.interpolate(v1, v2, range.tMax)));
                            }
                        }
                    }
                    else // clipped away
                    {
                        clippedAway = true;
                    }
                    v1 = v2;
                    i1 = (i1 + 1) % polygon.size();
                }
            }

            if (clippedAway && (crossings.size() == crossingsPreviouslyAdded))
            {
                polIterator.remove();
            }
        }
        if (!crossings.isEmpty())
        {
            polygons = applyCrossings(polygons, crossings);
        }
        return polygons;
    }

    // Clips the polygons against the plane y = 1.
    protected static List<List<ClipVertex>> clipMaxY(List<List<ClipVertex>> polygons)
    {
        ParamRange range = new ParamRange();
        List<Crossing> crossings = new LinkedList<Crossing>();
        for (Iterator<List<ClipVertex>> polIterator = polygons.iterator(); polIterator.hasNext(); )
        {
            List<ClipVertex> polygon = polIterator.next();

            int crossingsPreviouslyAdded = crossings.size();
            boolean clippedAway = false;
            if (!polygon.isEmpty())
            {
                int i1 = polygon.size() - 1;
                ClipVertex v1 = polygon.get(i1);
                for (ClipVertex v2 : polygon)
                {
                    double det = v2.point.y - v1.point.y;

                    range.reset();
                    // Same walk as clipMaxX; this constraint keeps y <= 1.
                    if (clipAxis(-det, v1.point.y - 1, range))
                    {
                        if (range.tMin > 0)
                        {
                            crossings.add(new Crossing(polygon, i1 + range.tMin, true, ClipVertex.interpolate(v1, v2, range.tMin)));
                        }
                        else
                        {
                            if (range.tMax < 1)
                            {
                                crossings.add(new Crossing(polygon, i1 + range.tMax, false, ClipVertex.interpolate(v1, v2, range.tMax)));
                            }
                        }
                    }
                    else // clipped away
                    {
                        clippedAway = true;
                    }
                    v1 = v2;
                    i1 = (i1 + 1) % polygon.size();
                }
            }

            if (clippedAway && (crossings.size() == crossingsPreviouslyAdded))
            {
                polIterator.remove();
            }
        }
        if (!crossings.isEmpty())
        {
            polygons = applyCrossings(polygons, crossings);
        }
        return polygons;
    }

    // Clips the polygons against the plane z = farLimit.
    protected static List<List<ClipVertex>> clipMaxZ(List<List<ClipVertex>> polygons, double farLimit)
    {
        ParamRange range = new ParamRange();
        List<Crossing> crossings = new LinkedList<Crossing>();
        for (Iterator<List<ClipVertex>> polIterator = polygons.iterator(); polIterator.hasNext(); )
        {
            List<ClipVertex> polygon = polIterator.next();

            int crossingsPreviouslyAdded = crossings.size();
            boolean clippedAway = false;
            if (!polygon.isEmpty())
            {
                int i1 = polygon.size() - 1;
                ClipVertex v1 = polygon.get(i1);
                for (ClipVertex v2 : polygon)
                {
                    double det = v2.point.z - v1.point.z;

                    range.reset();
                    // This constraint keeps z <= farLimit. The method is static, so the limit
                    // arrives as a parameter.
                    if (clipAxis(-det, v1.point.z - farLimit, range))
                    {
                        if (range.tMin > 0)
                        {
                            crossings.add(new Crossing(polygon, i1 + range.tMin, true, ClipVertex.interpolate(v1, v2, range.tMin)));
                        }
                        else
                        {
                            if (range.tMax < 1)
                            {
                                crossings.add(new Crossing(polygon, i1 + range.tMax, false, ClipVertex.interpolate(v1, v2, range.tMax)));
                            }
                        }
                    }
                    else // clipped away
                    {
                        clippedAway = true;
                    }
                    v1 = v2;
                    i1 = (i1 + 1) % polygon.size();
                }
            }

            if (clippedAway && (crossings.size() == crossingsPreviouslyAdded))
            {
                polIterator.remove();
            }
        }
        if (!crossings.isEmpty())
        {
            polygons = applyCrossings(polygons, crossings);
        }
        return polygons;
    }

    // Clips the polygons against the plane z = -1.
    protected static List<List<ClipVertex>> clipMinZ(List<List<ClipVertex>> polygons)
    {
        ParamRange range = new ParamRange();
        List<Crossing> crossings = new LinkedList<Crossing>();
        for (Iterator<List<ClipVertex>> polIterator = polygons.iterator(); polIterator.hasNext(); )
        {
            List<ClipVertex> polygon = polIterator.next();

            int crossingsPreviouslyAdded = crossings.size();
            boolean clippedAway = false;
            if (!polygon.isEmpty())
            {
                int i1 = polygon.size() - 1;
                ClipVertex v1 = polygon.get(i1);
                for (ClipVertex v2 : polygon)
                {
                    double det = v2.point.z - v1.point.z;

                    range.reset();
                    // This constraint keeps z >= -1.
                    if (clipAxis(det, -v1.point.z - 1, range))
                    {
                        if (range.tMin > 0)
                        {
                            crossings.add(new Crossing(polygon, i1 + range.tMin, true, ClipVertex.interpolate(v1, v2, range.tMin)));
                        }
                        else
                        {
                            if (range.tMax < 1)
                            {
                                crossings.add(new Crossing(polygon, i1 + range.tMax, false, ClipVertex.interpolate(v1, v2, range.tMax)));
                            }
                        }
                    }
                    else // clipped away
                    {
                        clippedAway = true;
                    }
                    v1 = v2;
                    i1 = (i1 + 1) % polygon.size();
                }
            }

            if (clippedAway && (crossings.size() == crossingsPreviouslyAdded))
            {
                polIterator.remove();
            }
        }
        if (!crossings.isEmpty())
        {
            polygons = applyCrossings(polygons, crossings);
        }
        return polygons;
    }


}
