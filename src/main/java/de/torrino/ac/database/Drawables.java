package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.Angle;
import unnamed.ArcDrawer;
import unnamed.Point3;
import unnamed.Sink3D;
import unnamed.Tolerance;
import unnamed.Transform;

/**
 * The shape of a 2D polyline: its vertices with their bulges, drawn as straight and arc segments.
 */
public class Drawables {
    /**
     * Kept in drawing order; segment i runs from vertex i to vertex i + 1.
     */
    private final List<Polyline2d.Vertex2d> vertices;
    private final boolean closed;

    /**
     * Creates an empty shape that draws nothing.
     */
    public Drawables() {
        this(Collections.emptyList(), false);
    }

    private Drawables(final List<Polyline2d.Vertex2d> vertices, final boolean closed) {
        // Copied here, so later changes to the caller's list do not change the shape.
        this.vertices = new ArrayList<>(vertices);
        this.closed = closed;
    }

    /**
     * Creates the shape through the vertices; the arcs are sampled by the arc drawer at any depth.
     */
    public static Drawables create(final List<Polyline2d.Vertex2d> vertices, final boolean closed, final int depth) {
        return new Drawables(vertices, closed);
    }

    /**
     * Creates the shape through the vertices; the arcs are sampled by the arc drawer at any
     * tolerance.
     */
    public static Drawables create(final List<Polyline2d.Vertex2d> vertices, final boolean closed, final Tolerance tolerance) {
        return new Drawables(vertices, closed);
    }

    /**
     * Draws the vertices and the arcs of bulged segments into the sink.
     */
    public void draw(final Sink3D sink, final Transform transform) {
        final int count = vertices.size();
        // Example: four vertices give three segments when open and four when closed, the fourth
        // running from the last vertex back to the first. An empty list gives -1, and the loop
        // does not run at all.
        final int segments = closed ? count : count - 1;
        for (int i = 0; i < count; i++) {
            final Polyline2d.Vertex2d v = vertices.get(i);
            sink.add(transform.transformPoint(v.getX(), v.getY(), 0.0));
            // A straight segment adds only its start point. The bulge of the last vertex of an
            // open shape is skipped because no segment starts there. The nonzero check also keeps
            // the divisions in drawBulge away from zero.
            if (i < segments && v.getBulge() != 0.0) {
                // The modulo wraps the last vertex of a closed shape round to the first.
                drawBulge(sink, transform, v, vertices.get((i + 1) % count));
            }
        }
    }

    /**
     * Draws the copy of the shape that is shifted by the thickness; the transform holds the shift.
     */
    public void drawThick(final Sink3D sink, final Transform transform) {
        draw(sink, transform);
    }

    /**
     * Adds the arc of a bulged segment: the bulge is tan(angle / 4), positive counter-clockwise.
     */
    private static void drawBulge(final Sink3D sink, final Transform t, final Polyline2d.Vertex2d from, final Polyline2d.Vertex2d to) {
        final double dx = to.getX() - from.getX();
        final double dy = to.getY() - from.getY();
        final double chord = Math.hypot(dx, dy);
        // Coincident vertices have no chord and no defined centre, so nothing is added.
        if (chord == 0.0) {
            return;
        }
        final double b = from.getBulge();
        // Example: from (0,0) to (2,0) with bulge 1 gives chord 2 and radius 2 * 2 / 4 = 1.
        final double radius = chord * (1 + b * b) / (4 * Math.abs(b));
        // the centre lies on the perpendicular bisector of the chord
        final double offset = (1 - b * b) / (4 * b);
        // Offset scales the left normal (-dy, dx) of the chord. In the example it is 0, so the
        // centre is the midpoint (1, 0).
        final double cx = (from.getX() + to.getX()) / 2 - dy * offset;
        final double cy = (from.getY() + to.getY()) / 2 + dx * offset;
        final Angle start = Angle.fromRadians(Math.atan2(from.getY() - cy, from.getX() - cx));
        // Bulge 1 gives a sweep of pi, and a negative bulge gives a negative, clockwise sweep. In
        // the example the arc starts at atan2(0, -1) = pi and ends at (2, 0).
        final Angle sweep = Angle.fromRadians(4 * Math.atan(b));
        ArcDrawer.drawArcRange(sink, t, Point3.of(cx, cy, 0.0), radius, start, sweep);
    }
}
