package de.torrino.ac.model.standard.spatial;

import java.awt.geom.Rectangle2D;

import unnamed.Point3D;
import unnamed.Transform;

/**
 * A perspective view for picking: segments are clipped only by the front and back planes, so
 * geometry beside the view still reaches the target, which tests it against its own region.
 */
public class ClippedPerspectiveView extends PerspectiveView {

    public ClippedPerspectiveView(RenderTarget target, Rectangle2D clip, Transform view, double angle) {
        super(target, clip, view, angle);
    }

    protected ClippedPerspectiveView(ClippedPerspectiveView src, RenderTarget target) {
        super(src, target);
    }

    @Override
    protected boolean clipSegment(Point3D p1, Point3D p2) {
        range.reset();
        final double dz = p2.z - p1.z;
        // Only z is clipped: against farLimit and, when clipNear is set, against z = -1; x and y
        // are left to the target.
        if (!clipAxis(-dz, p1.z - farLimit, range) || (clipNear && !clipAxis(dz, -p1.z - 1, range))) {
            return false;
        }
        // The deltas come from the unclipped ends; both moves below use them.
        final double dx = p2.x - p1.x, dy = p2.y - p1.y;
        // The end is moved first, because moving the start changes p1.
        if (range.tMax < 1) {
            // The points are changed in place; a false result leaves them untouched.
            p2.x = p1.x + range.tMax * dx;
            p2.y = p1.y + range.tMax * dy;
            p2.z = p1.z + range.tMax * dz;
        }
        if (range.tMin > 0) {
            p1.x += range.tMin * dx;
            p1.y += range.tMin * dy;
            p1.z += range.tMin * dz;
        }
        return true;
    }

    @Override
    public ClippedPerspectiveView withTarget(RenderTarget target) {
        // The copy keeps this view's settings and only swaps the target.
        return new ClippedPerspectiveView(this, target);
    }
}
