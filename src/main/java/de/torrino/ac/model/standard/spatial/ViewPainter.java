package de.torrino.ac.model.standard.spatial;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import unnamed.Bounds3D;
import unnamed.Geometries;
import unnamed.MutableHomogeneousPoint4D;
import unnamed.PolylineCurve;
import unnamed.Shapes;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3;
import unnamed.Vector3D;

/**
 * Base of the painters that show a 3D view in a rectangle of the target. Geometry is first mapped
 * by the drawing transform into normalized view coordinates, where the view is x and y in [-1, 1]
 * and z is the depth (the front clip plane at -1, the back clip plane at farLimit), clipped there,
 * and then mapped by the projection onto the target.
 */
public abstract class ViewPainter extends AbstractRenderer {

    /** The rectangle of the target the view is shown in. */
    protected Rectangle2D viewRect;
    /** Pixels per normalized unit along x: half the width of the view rectangle. */
    protected double scale;
    /** The rotation of the view around its axis, in radians. */
    protected double rotation;
    /** The view transform: from model coordinates to the eye, which looks along -z. */
    protected Transform transform;
    /** Where the clipped geometry is drawn. */
    protected RenderTarget target;
    /** The parameter range a clip works on. */
    protected final ParamRange range = new ParamRange();
    /** Whether the back clip plane is active. */
    protected boolean clipFar;
    /** Whether the front clip plane is active. */
    protected boolean clipNear;
    /** The normalized depth of the back clip plane. */
    protected double farLimit = Double.POSITIVE_INFINITY;

    private Transform drawing = Transform.IDENTITY;
    private double referenceDistance;
    private double frontClip;
    private double backClip;
    private boolean backClipEnabled;
    private double viewScale = 1;

    /**
     * Creates a view drawing to the given target.
     */
    protected ViewPainter(RenderTarget owner, Rectangle2D rect, Transform view) {
        super(owner);
        this.target = owner;
        this.viewRect = rect;
        this.transform = view;
    }

    /**
     * Creates a view that draws nowhere, for measuring.
     */
    protected ViewPainter(Rectangle2D rect, Transform view) {
        this(RenderTarget.NONE, rect, view);
    }

    /**
     * Copies a view to draw to another target.
     */
    protected ViewPainter(ViewPainter src, RenderTarget owner) {
        this(owner, src.viewRect, src.transform);
        this.rotation = src.rotation;
        this.referenceDistance = src.referenceDistance;
        this.frontClip = src.frontClip;
        this.backClip = src.backClip;
        this.backClipEnabled = src.backClipEnabled;
        this.viewScale = src.viewScale;
        updateClipping();
    }

    /**
     * Draws the clipped geometry to the target from now on.
     */
    @Override
    public void setDelegate(RenderTarget target) {
        super.setDelegate(target);
        this.target = target;
    }

    /**
     * Computes the transforms again after a setting changed. Subclasses call this first and then
     * build their drawing transform.
     */
    protected void recalculate() {
        scale = 0.5 * viewRect.getWidth();
    }

    /**
     * Returns the depth that is mapped onto one normalized unit: the distance from the reference
     * point to the front clip plane, negative so that depth grows away from the eye.
     */
    protected double depthScale() {
        if (clipNear) {
            return frontClip - referenceDistance;
        }
        return referenceDistance > 0 ? -referenceDistance : -1;
    }

    /**
     * Tells whether the target's y axis points down, as it does on screen.
     */
    protected boolean isFlipped() {
        return true;
    }

    /**
     * Returns the transform from the reference point to the eye: the reference point lies at the
     * reference distance in front of the eye.
     */
    protected Transform drawingTransform() {
        return Geometries.translation(0, 0, -referenceDistance);
    }

    /**
     * Sets the transform from model coordinates to normalized view coordinates.
     */
    protected void setDrawing(Transform drawing) {
        this.drawing = drawing;
    }

    /**
     * Returns the transform from model coordinates to normalized view coordinates, after the
     * transforms the drawn elements pushed.
     */
    public Transform getDrawing() {
        return drawing.compose(currentTransform());
    }

    /**
     * Tells whether the view has no area, so nothing can be clipped against it.
     */
    protected boolean isDegenerate() {
        return viewRect == null || viewRect.isEmpty() || scale == 0;
    }

    /**
     * Returns the transform from model coordinates to the target.
     */
    public abstract Transform getViewTransform();

    /**
     * Returns the transform from the coordinates drawn in to the target, the view transform.
     */
    @Override
    public Transform getDefaultTransform() {
        return getViewTransform();
    }

    /**
     * Returns the transform from normalized view coordinates to the target.
     */
    protected abstract Transform projectionTransform();

    /**
     * Returns the distance the view is set up for; by default the reference distance.
     */
    public double getViewDistance() {
        return referenceDistance;
    }

    /**
     * Clips a segment given in normalized view coordinates; both ends are moved onto the clip
     * planes where needed.
     *
     * @return false when nothing of the segment is left
     */
    protected abstract boolean clipSegment(Point3D p1, Point3D p2);

    /**
     * Clips a ray or line through p1 along the direction p2, both in normalized view coordinates.
     */
    protected abstract ClipResult clipHomogeneous(MutableHomogeneousPoint4D p1, MutableHomogeneousPoint4D p2, boolean onlyLine);

    /**
     * Clips a shape and maps what is left with the given transform.
     *
     * @return the clipped shape, or null when nothing is left
     */
    protected abstract TransformedShape<?> clipShape(TransformedShape<?> shape, Transform view);

    /**
     * Tells how the bounds, placed by the context transform, lie towards the view.
     */
    public abstract Shapes.VisibilityResult visibility(Bounds3D bounds, Transform context);

    @Override
    public abstract ViewPainter withTarget(RenderTarget target);

    /**
     * Applies the range of the last clip to the ray through p1 along p2 and tells what is left.
     * Finite ends are written back: p1 becomes the start, and for a segment p2 the end.
     */
    protected ClipResult computeSegment(MutableHomogeneousPoint4D p1, MutableHomogeneousPoint4D p2) {
        final double tMin = range.tMin, tMax = range.tMax;
        if (tMin > tMax) {
            return ClipResult.ClippedAway;
        }
        final boolean startFinite = !Double.isInfinite(tMin), endFinite = !Double.isInfinite(tMax);
        if (startFinite && endFinite) {
            final double x = p1.x, y = p1.y, z = p1.z;
            p1.set(x + tMin * p2.x, y + tMin * p2.y, z + tMin * p2.z, 1);
            p2.set(x + tMax * p2.x, y + tMax * p2.y, z + tMax * p2.z, 1);
            return ClipResult.Segment;
        }
        if (startFinite) {
            p1.set(p1.x + tMin * p2.x, p1.y + tMin * p2.y, p1.z + tMin * p2.z, 1);
            return ClipResult.Ray;
        }
        if (endFinite) {
            // The ray starts at the finite end and runs backwards.
            p1.set(p1.x + tMax * p2.x, p1.y + tMax * p2.y, p1.z + tMax * p2.z, 1);
            p2.set(-p2.x, -p2.y, -p2.z, 0);
            return ClipResult.Ray;
        }
        return ClipResult.XLine;
    }

    /**
     * Narrows the range to the parameters t with p * t >= q, as in the Liang-Barsky clip.
     *
     * @return false when the range becomes empty
     */
    protected static boolean clipAxis(double p, double q, ParamRange range) {
        if (p == 0) {
            return q <= 0;
        }
        final double t = q / p;
        if (p > 0) {
            if (t > range.tMax) {
                return false;
            }
            if (t > range.tMin) {
                range.tMin = t;
            }
        } else {
            if (t < range.tMin) {
                return false;
            }
            if (t < range.tMax) {
                range.tMax = t;
            }
        }
        return true;
    }

    /**
     * Narrows a range that may be unbounded, for rays and lines; see {@link #clipAxis}.
     */
    protected static boolean clipAxisHomog(double p, double q, ParamRange range) {
        return clipAxis(p, q, range);
    }

    @Override
    protected boolean paintSegment(Point3 start, Point3 end, Color color, double weight) {
        final Point3D p1 = new Point3D(start.getX(), start.getY(), start.getZ());
        final Point3D p2 = new Point3D(end.getX(), end.getY(), end.getZ());
        getDrawing().apply(p1);
        getDrawing().apply(p2);
        if (!isDegenerate() && !clipSegment(p1, p2)) {
            return false;
        }
        final Transform projection = projectionTransform();
        target.drawLine(projection.apply(p1), projection.apply(p2), color, weight);
        return true;
    }

    @Override
    protected boolean paintPolyline(PolylineCurve<?> path, Color color, double weight) {
        return drawPath(path, color, weight);
    }

    /**
     * Draws a polyline segment by segment, each clipped on its own; a single point as a dot.
     *
     * @return whether any part was drawn
     */
    protected boolean drawPath(PolylineCurve<?> path, Color color, double weight) {
        boolean drawn = false;
        final int n = path.size();
        if (n == 1) {
            return paintDot(path.get(0), color, weight);
        }
        for (int i = 1; i < n; i++) {
            drawn |= paintSegment(path.get(i - 1), path.get(i), color, weight);
        }
        if (path.isClosed() && n > 2) {
            drawn |= paintSegment(path.get(n - 1), path.get(0), color, weight);
        }
        return drawn;
    }

    /**
     * Draws a point as a dot of the line weight: a line as long as it is wide, and at least one unit
     * of the target long.
     *
     * @return false when the point lies outside the view
     */
    protected boolean paintDot(Point3 point, Color color, double weight) {
        final Point3D p = getDrawing().apply(new Point3D(point.getX(), point.getY(), point.getZ()));
        if (!isDegenerate() && !clipSegment(p, new Point3D(p.x, p.y, p.z))) {
            return false;
        }
        final Point3D at = projectionTransform().apply(p);
        final double half = 0.5 * Math.max(weight, 1);
        target.drawLine(new Point3D(at.x - half, at.y, at.z), new Point3D(at.x + half, at.y, at.z), color, weight);
        return true;
    }

    @Override
    protected boolean paintEdge(Point3 point, Vector3D vector, boolean line, Color color, double weight) {
        final Point3D start = getDrawing().apply(new Point3D(point.getX(), point.getY(), point.getZ()));
        final Point3D ahead = getDrawing().apply(new Point3D(point.getX() + vector.getX(),
                point.getY() + vector.getY(), point.getZ() + vector.getZ()));
        final MutableHomogeneousPoint4D p1 = new MutableHomogeneousPoint4D(start.x, start.y, start.z, 1);
        final MutableHomogeneousPoint4D p2 = new MutableHomogeneousPoint4D(ahead.x - start.x, ahead.y - start.y, ahead.z - start.z, 0);
        final ClipResult result = clipHomogeneous(p1, p2, line);
        final Transform projection = projectionTransform();
        switch (result) {
            case Segment:
                target.drawLine(projection.apply(new Point3D(p1.x, p1.y, p1.z)),
                        projection.apply(new Point3D(p2.x, p2.y, p2.z)), color, weight);
                return true;
            case Ray:
            case XLine:
                final Point3D from = projection.apply(new Point3D(p1.x, p1.y, p1.z));
                final Point3D to = projection.apply(new Point3D(p1.x + p2.x, p1.y + p2.y, p1.z + p2.z));
                target.drawEdge(from, new Vector3(to.x - from.x, to.y - from.y, to.z - from.z), result == ClipResult.XLine, color, weight);
                return true;
            default:
                return false;
        }
    }

    /**
     * Draws a shape that is cached by the target: it is clipped as a whole and drawn in target
     * coordinates.
     *
     * @return false when nothing of it is left
     */
    protected boolean drawCached(TransformedShape<?> shape, Color color, double width) {
        final TransformedShape<?> clipped = clipShape(shape, projectionTransform());
        if (clipped == null) {
            return false;
        }
        target.drawShape(clipped, color, width);
        return true;
    }

    @Override
    protected boolean paintMarker(ShapeGeometry marker) {
        target.draw(marker.transformed(getViewTransform()));
        return true;
    }

    private void updateClipping() {
        clipNear = frontClip > 0 && frontClip < referenceDistance;
        clipFar = backClipEnabled && backClip > referenceDistance;
        farLimit = clipFar ? (backClip - referenceDistance) / -depthScale() : Double.POSITIVE_INFINITY;
    }

    /**
     * Sets the distance of the front clip plane from the eye; 0 switches front clipping off.
     */
    public void setFrontClip(double distance) {
        frontClip = distance;
        updateClipping();
        recalculate();
    }

    /** Returns the distance of the front clip plane from the eye. */
    public double getFrontClip() {
        return frontClip;
    }

    /**
     * Sets the distance of the back clip plane from the eye.
     */
    public void setBackClip(double distance) {
        backClip = distance;
        updateClipping();
        recalculate();
    }

    /** Returns the distance of the back clip plane from the eye. */
    public double getBackClip() {
        return backClip;
    }

    /**
     * Switches the back clip plane on or off.
     */
    public void setBackClipEnabled(boolean enabled) {
        backClipEnabled = enabled;
        updateClipping();
        recalculate();
    }

    /**
     * Sets the distance from the eye to the point the view is set up around.
     */
    public void setReferenceDistance(double distance) {
        referenceDistance = distance;
        updateClipping();
        recalculate();
    }

    /** Returns the distance from the eye to the point the view is set up around. */
    public double getReferenceDistance() {
        return referenceDistance;
    }

    /**
     * Sets the scale reported to the drawn elements, in target units per model unit.
     */
    public void setScale(double viewScale) {
        this.viewScale = viewScale;
    }

    @Override
    public double getScale() {
        return viewScale;
    }

    @Override
    public Rectangle2D getClipBounds() {
        return viewRect;
    }

    /** Returns the rectangle of the target the view is shown in. */
    public Rectangle2D getViewport() {
        return viewRect;
    }

    /** Returns the width seen at the reference point. */
    public double getViewWidth() {
        return getViewDistance();
    }

    /**
     * Returns the position of the eye in model coordinates.
     */
    public Point3 getViewPosition() {
        final Transform inverse = transform.getInverse();
        return inverse != null ? inverse.transform(new Point3D(0, 0, 0)) : null;
    }

    /**
     * A parameter range [tMin, tMax] along a segment, ray or line.
     */
    protected static final class ParamRange {
        /** The smallest parameter kept. */
        public double tMin;
        /** The largest parameter kept. */
        public double tMax;

        /** Sets the range to the whole segment, [0, 1]. */
        public void reset() {
            tMin = 0;
            tMax = 1;
        }

        /**
         * Sets the range to a whole line (both ways unbounded) or to a ray (from 0 on).
         */
        public void reset(boolean line) {
            tMin = line ? Double.NEGATIVE_INFINITY : 0;
            tMax = Double.POSITIVE_INFINITY;
        }
    }

    /**
     * A point where an edge of a polygon crosses a clip plane.
     */
    protected static final class Crossing {
        final List<ClipVertex> polygon;
        final double position;
        final boolean entering;
        final ClipVertex vertex;

        /**
         * @param polygon  the polygon of the edge
         * @param position the index of the edge's start corner plus the fraction along the edge
         * @param entering true where the edge enters the kept side, false where it leaves
         * @param vertex   the crossing point
         */
        public Crossing(List<ClipVertex> polygon, double position, boolean entering, ClipVertex vertex) {
            this.polygon = polygon;
            this.position = position;
            this.entering = entering;
            this.vertex = vertex;
        }
    }

    /**
     * Cuts the polygons at their crossings: each polygon keeps the stretches of its outline from
     * an entering to the next leaving crossing, joined along the clip plane. Polygons without
     * crossings stay as they are.
     */
    protected static List<List<ClipVertex>> applyCrossings(List<List<ClipVertex>> polygons, List<Crossing> crossings) {
        final List<List<ClipVertex>> result = new LinkedList<>();
        for (final List<ClipVertex> polygon : polygons) {
            final List<Crossing> own = new ArrayList<>();
            for (final Crossing c : crossings) {
                if (c.polygon == polygon) {
                    own.add(c);
                }
            }
            if (own.isEmpty()) {
                result.add(polygon);
                continue;
            }
            own.sort((a, b) -> Double.compare(a.position, b.position));
            int first = 0;
            while (first < own.size() && !own.get(first).entering) {
                first++;
            }
            if (first == own.size()) {
                // only leaving crossings: the outline starts inside
                first = 0;
            }
            final int n = polygon.size();
            final List<ClipVertex> clipped = new ArrayList<>();
            for (int k = 0; k < own.size(); k++) {
                final Crossing c = own.get((first + k) % own.size());
                final Crossing next = own.get((first + k + 1) % own.size());
                clipped.add(c.vertex);
                if (c.entering) {
                    // the corners after this crossing up to the next one are inside
                    double end = next.position;
                    if (end <= c.position) {
                        end += n;
                    }
                    for (int i = (int) Math.floor(c.position) + 1; i < end; i++) {
                        clipped.add(polygon.get(i % n));
                    }
                }
            }
            if (clipped.size() > 2) {
                result.add(clipped);
            }
        }
        return result;
    }

    /**
     * One clip of a shape: its outline as polygons in normalized view coordinates, which
     * subclasses cut with their planes.
     */
    protected abstract class ClipPass {
        /** The polygons, null when the shape has no outline. */
        protected List<List<ClipVertex>> polygons;

        /**
         * Reads the outline of the shape, with curves flattened, and maps it into normalized view
         * coordinates.
         */
        protected ClipPass(TransformedShape<?> shape) {
            final Transform toView = getDrawing().compose(shape.getTransform());
            final List<List<ClipVertex>> read = new LinkedList<>();
            List<ClipVertex> current = null;
            final double[] c = new double[6];
            final PathIterator it = new FlatteningPathIterator(shape.getShape().getPathIterator(null), 0.01);
            for (; !it.isDone(); it.next()) {
                switch (it.currentSegment(c)) {
                    case PathIterator.SEG_MOVETO:
                        current = new ArrayList<>();
                        read.add(current);
                        // fall through
                    case PathIterator.SEG_LINETO:
                        if (current != null) {
                            current.add(new ClipVertex(toView.apply(new Point3D(c[0], c[1], 0))));
                        }
                        break;
                    default:
                        break;
                }
            }
            read.removeIf(List::isEmpty);
            polygons = read.isEmpty() ? null : read;
        }

        /**
         * Tells whether anything of the shape is left.
         */
        public boolean hasPolygons() {
            return polygons != null && !polygons.isEmpty();
        }

        /**
         * Returns what is left as a shape, mapped by the given transform.
         */
        public TransformedShape<?> transformed(Transform view) {
            final Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
            for (final List<ClipVertex> polygon : polygons != null ? polygons : Collections.<List<ClipVertex>>emptyList()) {
                boolean first = true;
                for (final ClipVertex v : polygon) {
                    final Point3D p = view.apply(new Point3D(v.point.x, v.point.y, v.point.z));
                    if (first) {
                        path.moveTo(p.x, p.y);
                        first = false;
                    } else {
                        path.lineTo(p.x, p.y);
                    }
                }
                path.closePath();
            }
            return new TransformedShape<Shape>(path, false);
        }
    }
}
