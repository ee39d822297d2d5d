/*
 * Clips in depth only. Segments, homogeneous lines, polygon shapes and bounding boxes are tested
 * against the near plane z = -1 and the far plane z = farLimit, each only while its flag
 * (clipNear, clipFar) is set. The tests here never limit x or y. Projection and drawing transforms
 * come unchanged from ParallelViewport, and the z-only Clipper reuses its static clipMaxZ and
 * clipMinZ passes.
 */
package de.torrino.ac.model.standard.spatial;

import java.awt.geom.Rectangle2D;

import unnamed.Bounds3D;
import unnamed.Geometries;
import unnamed.MutableHomogeneousPoint4D;
import unnamed.Shapes;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Transform;
import unnamed.TransformedShape;

public class DepthViewport extends ParallelViewport
{
    public DepthViewport(RenderTarget owner, Rectangle2D rect, double viewDistance, Transform view)
    {
        super(owner, rect, viewDistance, view);
    }

    @Override
    protected boolean clipSegment(Point3D p1, Point3D p2)
    {
        // With neither depth limit enabled, the segment is left untouched and reported visible.
        if (!clipFar && !clipNear) return true;

        range.reset();

        double delta = p2.z - p1.z;
        // Each clipAxis call narrows range to the t where p1 + t*(p2 - p1) stays inside one plane:
        // here z <= farLimit, on the next line z >= -1. A false result means no t is left.
        if (clipFar && !clipAxis(-delta, p1.z - farLimit, range)) return false;
        if (clipNear && !clipAxis(delta, -p1.z - 1, range)) return false;

        double dx = p2.x - p1.x;
        double dy = p2.y - p1.y;
        double dz = p2.z - p1.z;
        // p2 is moved first because both updates must start from the unmoved p1. For example, z
        // running from -3 to 1 with only the near limit gives 4t >= 2, so tMin = 0.5 and p1.z
        // becomes -1.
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
        // Without depth limits the points are not changed, and the result depends only on
        // onlyLine.
        if (!clipFar && !clipNear) return onlyLine ? ClipResult.XLine : ClipResult.Ray;
        range.reset(onlyLine);

        double delta = p2.z;
        if (clipFar && !clipAxisHomog(-delta, p1.z - farLimit, range)) return ClipResult.ClippedAway;
        if (clipNear && !clipAxisHomog(delta, -p1.z - 1, range)) return ClipResult.ClippedAway;
        return computeSegment(p1, p2);
    }

    /**
     * Clips the given shape against the enabled z limits of this viewport.
     *
     * @param shape the shape to clip
     * @param view  the shape's transformation
     * @return the clipped shape or {@code null} if the shape is clipped away
     */
    @Override
    protected TransformedShape<?> clipShape(TransformedShape<?> shape, Transform view)
    {
        Clipper cl = new Clipper(shape).clip();
        return cl.hasPolygons() ? cl.transformed(view) : null;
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

        Bounds3D objectBounds = Geometries.transformBounds(getDrawing().compose(context), bounds);

        Point3 min = objectBounds.getMin();
        Point3 max = objectBounds.getMax();

        if ((clipFar && min.getZ() > farLimit) || (clipNear && max.getZ() < -1))
        {
            return Shapes.CLIPPED_AWAY;
        }

        switch (classify(bounds, context))
        {
            case ClippedAway:
                return Shapes.CLIPPED_AWAY;

            case Unclipped:
                // An Unclipped verdict from classify is kept only if the box also lies within
                // every enabled z plane. Otherwise it falls through to CLIPPED, as does any other
                // classify result.
                if ((!clipFar || max.getZ() <= farLimit) &&
                    (!clipNear || min.getZ() >= -1))
                {
                    return Shapes.UNCLIPPED;
                }
                // fall-through
        }
        return Shapes.CLIPPED;
    }

    @Override
    public Object clone()
    {
        return super.clone();
    }

    private class Clipper extends ClipPass
    {
        public Clipper(TransformedShape<?> shape)
        {
            super(shape);
        }

        public Clipper clip()
        {
            if (polygons == null)
            {
                return this;
            }
            // Far is clipped before near, and the near pass works on what the far pass left.
            if (clipFar) polygons = clipMaxZ(polygons, farLimit);
            if (clipNear) polygons = clipMinZ(polygons);

            return this;
        }
    }

}
