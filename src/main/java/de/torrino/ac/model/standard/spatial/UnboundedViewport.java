/*
 * Clips in x and y only. Segments, homogeneous lines, polygon shapes and bounding boxes are
 * limited to the normalized square -1..1, and the clipping and visibility code here ignores
 * clipFar and clipNear. Projection, drawing transform and the per-plane polygon passes come from
 * ParallelViewport. withTarget keeps this subclass by using its own copy constructor.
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

public class UnboundedViewport extends ParallelViewport
{
    public UnboundedViewport(RenderTarget owner, Rectangle2D rect, double viewDistance, Transform view)
    {
        super(owner, rect, viewDistance, view);
    }

    public UnboundedViewport(Rectangle2D rect, double viewDistance, Transform view)
    {
        super(rect, viewDistance, view);
    }

    protected UnboundedViewport(UnboundedViewport src, RenderTarget owner)
    {
        super(src, owner);
    }

    /**
     * Clips the given shape against the minimum and maximum x and y boundaries of this viewport.
     *
     * @param shape the shape to clip
     * @param view  the shape's transformation
     * @return the clipped shape or {@code null} if the shape is clipped away
     */
    @Override
    protected TransformedShape<?> clipShape(TransformedShape<?> shape, Transform view)
    {
        // Only the four side planes are applied. null means no polygon survived.
        Clipper cl = new Clipper(shape).clip();
        return cl.hasPolygons() ? cl.transformed(view) : null;
    }

    @Override
    protected boolean clipSegment(Point3D p1, Point3D p2)
    {
        range.reset();

        double delta = p2.x - p1.x;
        // Same plane pairs as ParallelViewport, with no depth test after them.
        if (!clipAxis(-delta, p1.x - 1, range) || !clipAxis(delta, -p1.x - 1, range))
        {
            return false;
        }
        delta = p2.y - p1.y;
        if (!clipAxis(delta, -p1.y - 1, range) || !clipAxis(-delta, p1.y - 1, range))
        {
            return false;
        }

        double dx = p2.x - p1.x;
        double dy = p2.y - p1.y;
        // z is still interpolated, so moved endpoints keep their depth along the line. For
        // example, x from 0 to 2 with z from 0 to 4 gives tMax = 0.5, so p2 becomes x = 1, z = 2.
        double dz = p2.z - p1.z;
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
        range.reset(onlyLine);

        // p2 acts as the direction, so the line is p1 + t*p2.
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

        return computeSegment(p1, p2);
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

        // A box wholly beyond one side of the square is rejected without calling classify.
        if (max.getX() < -1) return Shapes.CLIPPED_AWAY;
        if (min.getX() > 1) return Shapes.CLIPPED_AWAY;

        if (max.getY() < -1) return Shapes.CLIPPED_AWAY;
        if (min.getY() > 1) return Shapes.CLIPPED_AWAY;

        switch (classify(bounds, context))
        {
            case ClippedAway:
                return Shapes.VisibilityResult.ClippedAway;

            case Unclipped:
                // Unclipped is kept only when the box lies inside the square in x and y; depth is
                // not checked.
                if (min.getX() >= -1 && max.getX() <= 1 &&
                    min.getY() >= -1 && max.getY() <= 1)
                {
                    return Shapes.UNCLIPPED;
                }
                // fall-through
        }
        return Shapes.CLIPPED;
    }

    @Override
    public UnboundedViewport withTarget(RenderTarget owner)
    {
        // Copies this viewport for another target while keeping the UnboundedViewport type.
        return new UnboundedViewport(this, owner);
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
            // Four passes in the same order as the parent, each working on the previous pass's
            // output.
            polygons = clipMaxX(polygons);
            polygons = clipMinX(polygons);
            polygons = clipMinY(polygons);
            polygons = clipMaxY(polygons);
            return this;
        }
    }
}
