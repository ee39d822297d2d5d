package de.torrino.ac.model.standard.spatial;

import unnamed.Point3D;

/**
 * A corner of a polygon that is being clipped, in normalized view coordinates.
 */
public class ClipVertex {
    /** The position of the corner. */
    public final Point3D point;

    /**
     * Creates a corner at the given position.
     */
    public ClipVertex(Point3D point) {
        this.point = point;
    }

    /**
     * Returns the corner at parameter t on the edge from a (t = 0) to b (t = 1).
     */
    public static ClipVertex interpolate(ClipVertex a, ClipVertex b, double t) {
        // t outside 0..1 extrapolates past the ends; e.g. t = 0.5 between (0,0,0) and (2,4,6)
        // gives (1,2,3).
        return new ClipVertex(new Point3D(
                a.point.x + t * (b.point.x - a.point.x),
                a.point.y + t * (b.point.y - a.point.y),
                a.point.z + t * (b.point.z - a.point.z)));
    }
}
